/*
 * Stores the early warning response, then asks for registration statistics over the same range and
 * hands itself to RegisterForAppCallback as its link back to the activity and calendars. On
 * failure nothing further is requested.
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

internal class EarlyWarningForAppCallback(private val outer: JournalCountForAppCallback) : ResultCallback<EarlyWarningForAppResponse>() {
    // Activity and query range shared along the request chain
    internal val mSt: StatisticsActivity get() = outer.mSt
    internal val startCalendar: Calendar get() = outer.startCalendar
    internal val finalEndCalendar: Calendar get() = outer.finalEndCalendar

    override fun onResponse(result: Result<EarlyWarningForAppResponse>) {
        mSt.statistics.earlyWarningForApps = result.data
        Si.getService().registerForApp(TimeUtils.date2String(startCalendar.time, SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())), TimeUtils.date2String(finalEndCalendar.time, SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()))).enqueue(RegisterForAppCallback(this))
    }

    /**
     * Dismisses the progress bar and shows the server message. It then copies lastRangeIndex back
     * into rangeIndex before calling setRange(false), so the range that was in force before this
     * load is selected again.
     */
    override fun onFailure(code: Int, msg: String) {
        ProgressBarHelper.dismiss(mSt.mThis)
        ToastUtils.showShort(msg)
        mSt.rangeIndex = mSt.lastRangeIndex
        mSt.setRange(false)
    }
}
