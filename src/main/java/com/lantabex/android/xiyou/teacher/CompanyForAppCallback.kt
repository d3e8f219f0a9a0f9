/*
 * Saves the company statistics for the chosen range into the activity. It then requests tutor
 * statistics for the same range and passes itself to TutorForAppCallback, which reads the activity
 * and both calendars back through it. A failure stops the chain and restores the previous range
 * selection.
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

internal class CompanyForAppCallback(private val outer: RegisterForAppCallback) : ResultCallback<List<CompanyForApp>>() {
    // Activity and query range shared along the request chain
    internal val mSt: StatisticsActivity get() = outer.mSt
    internal val startCalendar: Calendar get() = outer.startCalendar
    internal val finalEndCalendar: Calendar get() = outer.finalEndCalendar

    override fun onResponse(result: Result<List<CompanyForApp>>) {
        mSt.statistics.companyForApps = result.data
        // The calendars are read through the chain at call time, and each end is sent as a
        // year-month-day string, so every request in the chain uses the same dates.
        Si.getService().tutorForApp(TimeUtils.date2String(startCalendar.time, SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())), TimeUtils.date2String(finalEndCalendar.time, SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()))).enqueue(TutorForAppCallback(this))
    }

    override fun onFailure(code: Int, msg: String) {
        ProgressBarHelper.dismiss(mSt.mThis)
        ToastUtils.showShort(msg)
        mSt.rangeIndex = mSt.lastRangeIndex
        mSt.setRange(false)
    }
}
