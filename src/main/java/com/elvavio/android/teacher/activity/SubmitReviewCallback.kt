/*
 * Handles the reply to a review submission and, when the essay allows it, chains a second request
 * that records the recommend choice. The progress bar is dismissed only when the chain ends,
 * either in commentSuccess or in a failure callback that toasts the message. Essay and activity
 * data come through parent.parent, and the dialog view comes from parent.view.
 */
package com.elvavio.android.teacher.activity

import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.student.CommentEvent
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback

import kotlinx.android.synthetic.main.dialog_review_manual.view.*

import org.greenrobot.eventbus.EventBus

class SubmitReviewCallback(private val parent: SubmitClick) : ResultCallback<Any>()
{
    override fun onResponse(result: Result<Any>)
    {
        // This matches the dialog hiding the excellent section for this value, so no recommend
        // request is sent.
        if (parent.parent.item.isExcellent() == 0)
        {
            commentSuccess()
            return
        }

        // The recommend switch is sent as 1 when checked and 0 otherwise; unknown pluginKeys go to
        // the manual endpoint.
        var call =
                when (parent.parent.item.pluginKey)
                {
                    "WEEKLY" -> Si.service.pushExcellentJournalWeek(
                            parent.parent.item.id,
                            if (parent.view.recommendBtn.isChecked) 1 else 0)
                    "SUMMARY" -> Si.service.pushExcellentSummary(
                            parent.parent.item.id,
                            if (parent.view.recommendBtn.isChecked) 1 else 0)
                    "JOURNAL" -> Si.service.pushExcellentLog(
                            parent.parent.item.id,
                            if (parent.view.recommendBtn.isChecked) 1 else 0)
                    "MONTHLYSUMMARY" -> Si.service.pushExcellentSummaryMonth(
                            parent.parent.item.id,
                            if (parent.view.recommendBtn.isChecked) 1 else 0)
                    else -> Si.service.pushExcellentManual(
                            parent.parent.item.id,
                            if (parent.view.recommendBtn.isChecked) 1 else 0)
                }

        call.enqueue(object : ResultCallback<Int>()
        {
            override fun onResponse(result: Result<Int>)
            {
                commentSuccess()
            }

            override fun onFailure(i: Int, msg: String)
            {
                ProgressBarHelper.dismiss(parent.parent.activity.mThis)
                ToastUtils.showShort(msg)
            }

        })
    }

    private fun commentSuccess()
    {
        ToastUtils.showShort("评阅成功")
        ProgressBarHelper.dismiss(parent.parent.activity.mThis)
        parent.parent.item.comment = "${parent.parent.item.comment ?: ""}" +
                "${parent.view.commentEdt.text}\u0018"
        EventBus.getDefault().post(CommentEvent(parent.parent.item, true))
    }

    /**
     * Failure of the first request; the recommend request is then never sent.
     */
    override fun onFailure(i: Int, msg: String)
    {
        ProgressBarHelper.dismiss(parent.parent.activity.mThis)
        ToastUtils.showShort(msg)
    }
}
