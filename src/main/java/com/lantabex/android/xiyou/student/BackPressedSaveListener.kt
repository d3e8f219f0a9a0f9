/*
 * Handles the confirm button of the "save as draft" dialog shown when the user leaves the essay
 * screen with content. It sends the current HTML to the save endpoint that matches pluginKey. On
 * success it shows a toast, posts LogAndSummarySaveDraftSuccess and SubmitManualEvent, and leaves
 * through discardDraft, which skips the activity's own back handling so the dialog is not shown
 * again. On failure it shows the server message and asks whether to leave without saving.
 * Cancelling that question keeps the editor open with its content intact.
 */
package com.lantabex.android.xiyou.student

import android.app.AlertDialog
import android.content.DialogInterface
import android.widget.TextView
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.R
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.student.event.SubmitManualEvent
import java.text.SimpleDateFormat
import java.util.Locale
import jp.wasabeef.richeditor.RichEditor
import org.greenrobot.eventbus.EventBus

internal class BackPressedSaveListener(private val activity: StudentWriteEssayActivity) :
    DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        ProgressBarHelper.show(activity.mThis)
        // -1 is the "no draft" marker read from the intent; the save calls receive null instead
        // when there is no existing draft.
        if (activity.draftId == -1L)
            activity.draftId = null

        val callback = object : ResultCallback<Any>() {
            override fun onResponse(result: Result<Any>) {
                ToastUtils.showShort("保存成功!")
                EventBus.getDefault().post(LogAndSummarySaveDraftSuccess())
                // discardDraft closes the activity, so the progress bar shown above ends with the
                // screen rather than being dismissed here.
                activity.discardDraft()
                EventBus.getDefault().post(SubmitManualEvent())
            }

            override fun onFailure(code: Int, msg: String) {
                ProgressBarHelper.dismiss(activity.mThis)
                // Confirming this dialog leaves without a saved draft; "取消" only closes the
                // dialog, and the user can press back again to retry the save.
                AlertDialog.Builder(activity.mThis)
                    .setTitle("提示")
                    .setMessage(msg + "\n是否放弃保存草稿？")
                    .setPositiveButton("确定", object : DialogInterface.OnClickListener {
                        override fun onClick(di: DialogInterface, i: Int) {
                            activity.discardDraft()
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show()
            }

        }
        // Same key dispatch as submitting, but taskId is passed without an assertion, so a draft
        // can be saved with no task.
        when (activity.pluginKey) {
            "MONTHLYSUMMARY" -> {
                Si.service.saveSummaryMonth(
                    activity.draftId,
                    activity.taskId,
                    activity.findViewById<RichEditor>(R.id.essayContent).html
                )
                    .enqueue(callback)
            }

            "WEEKLY" -> {
                Si.service
                    .saveJournalWeek(activity.draftId, activity.taskId, activity.findViewById<RichEditor>(R.id.essayContent).html)
                    .enqueue(callback)
            }

            "JOURNAL" -> {
                // Journal drafts store the chosen day as epoch milliseconds parsed from the
                // yyyy-MM-dd label, the same way the publish path does.
                val commiTime = TimeUtils.string2Millis(
                    activity.findViewById<TextView>(R.id.commitTime).text.toString(),
                    SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                )
                Si.service
                    .saveJournal(
                        activity.draftId,
                        activity.taskId,
                        commiTime,
                        activity.findViewById<RichEditor>(R.id.essayContent).html
                    ).enqueue(callback)
            }

            "SUMMARY" -> {
                Si.service
                    .saveSummary(activity.draftId, activity.taskId, activity.findViewById<RichEditor>(R.id.essayContent).html)
                    .enqueue(callback)
            }

            else -> {
                // Unknown keys fall back to saveManual, the only save call that also receives
                // pluginKey.
                Si.service
                    .saveManual(
                        activity.draftId,
                        activity.taskId,
                        activity.findViewById<RichEditor>(R.id.essayContent).html,
                        activity.pluginKey
                    ).enqueue(callback)
            }
        }
    }
}
