/*
 * Follows SetRangeCallback, stores the journal count, then starts the early warning request for
 * the same range. The requests run in this order: journal count, early warning, registration,
 * company, tutor, summary, type and score. Each is sent only from the previous step's onResponse,
 * so they run one after another and one failure skips every later step.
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

internal class JournalCountForAppCallback(private val outer: SetRangeCallback) : ResultCallback<JournalCountForApp>() {
    // Activity and query range shared along the request chain
    internal val mSt: StatisticsActivity get() = outer.mSt
    /**
     * These getters delegate to SetRangeCallback on each access.
     */
    internal val startCalendar: Calendar get() = outer.startCalendar
    internal val finalEndCalendar: Calendar get() = outer.finalEndCalendar

    override fun onResponse(result: Result<JournalCountForApp>) {
        mSt.statistics.journalCountForApp = result.data
        Si.getService().earlyWarningForApp(TimeUtils.date2String(startCalendar.time, SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())), TimeUtils.date2String(finalEndCalendar.time, SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()))).enqueue(EarlyWarningForAppCallback(this))
    }

    override fun onFailure(code: Int, msg: String) {
        ProgressBarHelper.dismiss(mSt.mThis)
        ToastUtils.showShort(msg)
        mSt.rangeIndex = mSt.lastRangeIndex
        mSt.setRange(false)
    }
}
