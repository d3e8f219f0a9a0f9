/*
 * Handles the reply to a score submission. When item.isExcellent() returns 0 it finishes at once.
 * Otherwise it sends the recommend switch state to the push endpoint that matches the item's
 * pluginKey, and ScoreCommentCallback finishes the flow. Finishing shows a success toast, hides
 * the progress bar and posts a CommentEvent for the item. The item, the dialog view and the
 * activity are all reached through the ScoreSubmitClick parent chain.
 */
package com.elvavio.android.teacher.activity

import com.blankj.utilcode.util.ToastUtils
import com.kyleduo.switchbutton.SwitchButton
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.student.CommentEvent
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback

import org.greenrobot.eventbus.EventBus

class ScoreSubmitCallback(val parent: ScoreSubmitClick) : ResultCallback<Any>() {
    override fun onResponse(result: Result<Any>) {
        if (parent.parent.parent.item.isExcellent() == 0) {
            commentSuccess()
        } else {
            // The recommend switch gives 1 when checked and 0 otherwise. Any pluginKey other than
            // the four named ones goes to the manual endpoint.
            val call = when(parent.parent.parent.item.pluginKey) {
                "JOURNAL" -> Si.getService().pushExcellentLog(parent.parent.parent.item.id, if (parent.view.findViewById<SwitchButton>(R.id.recommendBtn).isChecked) 1 else 0)
                "WEEKLY" -> Si.getService().pushExcellentJournalWeek(parent.parent.parent.item.id, if (parent.view.findViewById<SwitchButton>(R.id.recommendBtn).isChecked) 1 else 0)
                "SUMMARY" -> Si.getService().pushExcellentSummary(parent.parent.parent.item.id, if (parent.view.findViewById<SwitchButton>(R.id.recommendBtn).isChecked) 1 else 0)
                "MONTHLYSUMMARY" -> Si.getService().pushExcellentSummaryMonth(parent.parent.parent.item.id, if (parent.view.findViewById<SwitchButton>(R.id.recommendBtn).isChecked) 1 else 0)
                else -> Si.getService().pushExcellentManual(parent.parent.parent.item.id, if (parent.view.findViewById<SwitchButton>(R.id.recommendBtn).isChecked) 1 else 0)
            }
            call.enqueue(ScoreCommentCallback(this))
        }
    }
    /**
     * ScoreCommentCallback also calls this after the push succeeds, so both success paths end
     * here.
     */
    fun commentSuccess() {
        ToastUtils.showShort("评阅成功")
        ProgressBarHelper.dismiss(parent.parent.parent.parent.mThis)
        EventBus.getDefault().post(CommentEvent(parent.parent.parent.item, true))
    }
    /**
     * A failed mark sends no push and posts no event. The dialog has already been dismissed by
     * ScoreSubmitClick.
     */
    override fun onFailure(code: Int, msg: String) {
        ProgressBarHelper.dismiss(parent.parent.parent.parent.mThis)
        ToastUtils.showShort(msg)
    }
}
