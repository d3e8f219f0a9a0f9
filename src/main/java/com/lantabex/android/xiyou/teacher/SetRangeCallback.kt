/*
 * Fetches three statistics for one date range in a fixed chain: this callback stores the first
 * result as signPeopleForApp, then requests the sign-in rate, and that callback requests the
 * journal counts through JournalCountForAppCallback. Each request starts only after the one before
 * it has succeeded and its result is written into activity.statistics, so the calls never overlap.
 * On either failure in this file, the progress bar is dismissed, the message is shown, and the
 * range selection is rolled back.
 */
package com.lantabex.android.xiyou.teacher

import android.app.Activity
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

internal class SetRangeCallback(private val activity: StatisticsActivity, internal val startCalendar: Calendar, internal val finalEndCalendar: Calendar) : ResultCallback<SignPeopleForApp?>() {
    /**
     * Gives the activity to JournalCountForAppCallback, which receives this object.
     */
    internal val mSt: StatisticsActivity get() = activity

    override fun onResponse (result: Result<SignPeopleForApp?>) {
        activity.statistics.signPeopleForApp = result.data
        // Both dates are sent as yyyy-MM-dd.
        Si.service.signInRateForApp(TimeUtils.date2String(startCalendar.time, SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())),
                TimeUtils.date2String(finalEndCalendar.time, SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()))).enqueue(object : ResultCallback<SignInRateForApp?>() {
            override fun onResponse (result: Result<SignInRateForApp?>) {
                activity.statistics.signInRateForApp = result.data
                Si.service.journalCountForApp(TimeUtils.date2String(startCalendar.time, SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())),
                        TimeUtils.date2String(finalEndCalendar.time, SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()))).enqueue(JournalCountForAppCallback(this@SetRangeCallback))
            }

            override fun onFailure (code: Int, msg: String) {
                ProgressBarHelper.dismiss(activity.mThis as Activity)
                ToastUtils.showShort(msg)
                // The previous range index is restored before setRange(false), so the failed range
                // does not stay selected.
                activity.rangeIndex = activity.lastRangeIndex
                activity.setRange(false)
            }
        })
    }

    override fun onFailure (code: Int, msg: String) {
        ProgressBarHelper.dismiss(activity.mThis as Activity)
        ToastUtils.showShort(msg)
        activity.rangeIndex = activity.lastRangeIndex
        activity.setRange(false)
    }

}
