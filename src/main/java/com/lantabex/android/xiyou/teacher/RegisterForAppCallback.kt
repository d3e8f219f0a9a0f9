/*
 * Saves the registration statistics, then requests company statistics for the same range with
 * CompanyForAppCallback, passing itself so later steps can still reach the activity and calendars.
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

internal class RegisterForAppCallback(private val outer: EarlyWarningForAppCallback) : ResultCallback<List<RegisterForApp>>() {
    // Activity and query range shared along the request chain
    internal val mSt: StatisticsActivity get() = outer.mSt
    /**
     * Resolved through EarlyWarningForAppCallback and further up the chain on every read.
     */
    internal val startCalendar: Calendar get() = outer.startCalendar
    internal val finalEndCalendar: Calendar get() = outer.finalEndCalendar

    override fun onResponse(result: Result<List<RegisterForApp>>) {
        mSt.statistics.registerForApps = result.data
        Si.getService().companyForApp(TimeUtils.date2String(startCalendar.time, SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())), TimeUtils.date2String(finalEndCalendar.time, SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()))).enqueue(CompanyForAppCallback(this))
    }

    /**
     * After a failure here, the company and later statistics are not requested for this load. The
     * progress bar is closed and rangeIndex is set back to lastRangeIndex before setRange(false).
     */
    override fun onFailure(code: Int, msg: String) {
        ProgressBarHelper.dismiss(mSt.mThis)
        ToastUtils.showShort(msg)
        mSt.rangeIndex = mSt.lastRangeIndex
        mSt.setRange(false)
    }
}
