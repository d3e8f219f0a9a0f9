/*
 * Saves the tutor statistics and starts the summary request for the same dates, passing itself to
 * SummaryForAppCallback. On failure the progress bar is dismissed, the message is shown and the
 * range selection is rolled back.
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

internal class TutorForAppCallback(private val outer: CompanyForAppCallback) : ResultCallback<List<TutorForApp>>() {
    // Activity and query range shared along the request chain
    internal val mSt: StatisticsActivity get() = outer.mSt
    /**
     * Like the other accessors here, this resolves through CompanyForAppCallback,
     * RegisterForAppCallback and so on back to SetRangeCallback.
     */
    internal val startCalendar: Calendar get() = outer.startCalendar
    internal val finalEndCalendar: Calendar get() = outer.finalEndCalendar

    override fun onResponse(result: Result<List<TutorForApp>>) {
        // Stored before the next request is sent, so the list is in place when later steps run.
        mSt.statistics.tutorForApps = result.data
        Si.getService().summaryForApp(TimeUtils.date2String(startCalendar.time, SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())), TimeUtils.date2String(finalEndCalendar.time, SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()))).enqueue(SummaryForAppCallback(this))
    }

    override fun onFailure(code: Int, msg: String) {
        ProgressBarHelper.dismiss(mSt.mThis)
        ToastUtils.showShort(msg)
        mSt.rangeIndex = mSt.lastRangeIndex
        mSt.setRange(false)
    }
}
