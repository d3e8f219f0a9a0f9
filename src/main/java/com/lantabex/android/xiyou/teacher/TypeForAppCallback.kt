/*
 * Stores the type counts and stamps every entry with the largest count among them. It then sends
 * the score request for the same range, giving ScoreRangeCallback the activity itself rather than
 * this callback. Failure ends the chain and restores the previous range.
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

internal class TypeForAppCallback(private val outer: SummaryForAppCallback) : ResultCallback<ArrayList<TypeForApp>>() {
    // Activity and query range shared along the request chain
    internal val mSt: StatisticsActivity get() = outer.mSt
    internal val startCalendar: Calendar get() = outer.startCalendar
    internal val finalEndCalendar: Calendar get() = outer.finalEndCalendar

    override fun onResponse(result: Result<ArrayList<TypeForApp>>) {
        mSt.statistics.typeForApps = result.data
        // Every entry gets the largest count as its scale
        var max = 0L
        // The list is read back with !!, so this path expects the response to carry data.
        for (typeForApp in mSt.statistics.typeForApps!!)
            max = Math.max(typeForApp.typeNum, max)
        for (typeForApp in mSt.statistics.typeForApps!!)
            typeForApp.max = max
        Si.getService().scoreForApp(TimeUtils.date2String(startCalendar.time, SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())), TimeUtils.date2String(finalEndCalendar.time, SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()))).enqueue(ScoreRangeCallback(mSt))
    }

    override fun onFailure(code: Int, msg: String) {
        ProgressBarHelper.dismiss(mSt.mThis)
        ToastUtils.showShort(msg)
        mSt.rangeIndex = mSt.lastRangeIndex
        mSt.setRange(false)
    }
}
