/*
 * Marks one essay as read with a single request when its view is clicked. The item's pluginKey
 * picks the endpoint, and a progress bar covers the call. The result ends in a toast, and a
 * CommentEvent is posted on success.
 */
package com.elvavio.android.teacher.activity

import android.view.View

import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.student.CommentEvent
import com.lantabex.android.xiyou.teacher.Essay
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback

import org.greenrobot.eventbus.EventBus

import retrofit2.Call

/**
 * Invoked as a click handler; the activity serves as the progress-bar host through mThis, and the
 * item supplies its id and pluginKey.
 */
class EssayReadClick(val activity: TeacherEssayDetailActivity, val item: Essay) : (View) -> Unit
{
    override fun invoke(it: View)
    {
        val call: Call<Result<Any>>?
        call =
                when (item.pluginKey) {
                    "JOURNAL" -> Si.service.journalRead(item.id)
                    "SUMMARY" -> Si.service.summaryRead(item.id)
                    "WEEKLY" -> Si.service.journalWeekRead(item.id)
                    "MONTHLYSUMMARY" -> Si.service.summaryMonthRead(item.id)
                    else -> Si.service.manualRead(item.id)
                }

        ProgressBarHelper.show(activity.mThis)

        // Each callback path below dismisses the progress bar shown above.
        call.enqueue(object : ResultCallback<Any>()
        {
            override fun onResponse(result: Result<Any>)
            {
                ToastUtils.showShort("评阅成功")
                ProgressBarHelper.dismiss(activity.mThis)
                EventBus.getDefault().post(CommentEvent(item, true))
            }

            override fun onFailure(code: Int, msg: String)
            {
                ProgressBarHelper.dismiss(activity.mThis)
                ToastUtils.showShort(msg)
            }
        })
    }
}
