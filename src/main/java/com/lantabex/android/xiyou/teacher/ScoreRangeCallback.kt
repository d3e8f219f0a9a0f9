/*
 * Success stores the score data, commits rangeIndex as lastRangeIndex and rebinds. Failure
 * restores the previous index and range selector, so callers must set rangeIndex before sending
 * the request.
 */
package com.lantabex.android.xiyou.teacher

import com.blankj.utilcode.util.ToastUtils
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback

/**
 * 成绩分析改变日期回调
 */
class ScoreRangeCallback constructor(private val activity: StatisticsActivity) : ResultCallback<ScoreForApp>() {
    override fun onResponse(result: Result<ScoreForApp>) {
        activity.statistics.scoreForApp = result.data
        activity.lastRangeIndex = activity.rangeIndex
        activity.bind()
        ProgressBarHelper.dismiss(activity.mThis)

    }

    override fun onFailure(code: Int, msg: String) {
        ProgressBarHelper.dismiss(activity.mThis)
        ToastUtils.showShort(msg)
        activity.rangeIndex = activity.lastRangeIndex
        activity.setRange(false)
    }
}
