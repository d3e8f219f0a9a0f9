/*
 * Stores the summary statistics, then requests the type breakdown for the same range.
 * TypeForAppCallback is the last step that keeps a link to the previous callback. Failure ends the
 * chain and restores the previous range index.
 */
package com.lantabex.android.xiyou.teacher

import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

internal class SummaryForAppCallback(private val outer: TutorForAppCallback) : ResultCallback<List<SummaryForApp>>() {
    // Activity and query range shared along the request chain
    internal val mSt: StatisticsActivity get() = outer.mSt
    internal val startCalendar: Calendar get() = outer.startCalendar
    internal val finalEndCalendar: Calendar get() = outer.finalEndCalendar

    override fun onResponse(result: Result<List<SummaryForApp>>) {
        mSt.statistics.summaryForApps = result.data
        // The start and end calendars are each formatted with a fresh year-month-day
        // SimpleDateFormat in the default locale.
        Si.getService().typeForApp(TimeUtils.date2String(startCalendar.time, SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())), TimeUtils.date2String(finalEndCalendar.time, SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()))).enqueue(TypeForAppCallback(this))
    }

    /**
     * Reached on any failed response; no type or score request is sent after it.
     */
    override fun onFailure(code: Int, msg: String) {
        ProgressBarHelper.dismiss(mSt.mThis)
        ToastUtils.showShort(msg)
        mSt.rangeIndex = mSt.lastRangeIndex
        mSt.setRange(false)
    }
}
