/*
 * Handles the publish tap on the essay screen by sending the editor's HTML, the draft id and the
 * task id to the submit endpoint that matches the activity's pluginKey. The activity's isPushing
 * flag blocks repeat taps while a request is pending. Only a failure clears that flag. On success
 * the screen returns RESULT_OK, finishes and posts SubmitManualEvent to EventBus subscribers. On
 * failure it shows the server message, hides the progress bar and lets the user try again.
 */
package com.lantabex.android.xiyou.student

import android.app.Activity
import android.view.View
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

internal class ActionBarSubmitListener(private val activity: StudentWriteEssayActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        // A second tap while a request is pending is ignored; after success the flag stays set
        // because the activity is finishing anyway.
        if (activity.isPushing) return
        ProgressBarHelper.show(activity.mThis)
        activity.isPushing = true
        val callback = object : ResultCallback<Any>() {
            override fun onResponse(result: Result<Any>) {
                ToastUtils.showShort("发布成功")
                // The progress bar is not dismissed on this path; the screen closes instead.
                activity.setResult(Activity.RESULT_OK)
                activity.finish()
                EventBus.getDefault().post(SubmitManualEvent())
            }

            override fun onFailure(code: Int, msg: String) {
                ToastUtils.showShort(msg)
                ProgressBarHelper.dismiss(activity.mThis)
                // Clearing the flag makes the publish button usable again for a retry.
                activity.isPushing = false
            }

        }
        // Four keys go to their own endpoints; every other key falls through to submitManual.
        when (activity.pluginKey) {
            "SUMMARY" -> {
                Si.service.submitSummary(
                    activity.draftId,
                    activity.taskId!!,
                    activity.findViewById<RichEditor>(R.id.essayContent).getHtml()
                )
                    .enqueue(callback)
            }
            "WEEKLY" -> {
                Si.service.submitJournalWeek(
                    activity.draftId,
                    activity.taskId!!,
                    activity.findViewById<RichEditor>(R.id.essayContent).getHtml()
                )
                    .enqueue(callback)
            }

            "JOURNAL" -> {
                // Journal entries also carry the chosen day: the commitTime label, in yyyy-MM-dd
                // form as written by the calendar confirm button or setUpTimePopup, is parsed to
                // epoch milliseconds using the device's default time zone.
                val commitTiem = TimeUtils.string2Millis(
                    activity.findViewById<TextView>(R.id.commitTime).text.toString(),
                    SimpleDateFormat(
                        "yyyy-MM-dd",
                        Locale.getDefault()
                    )
                )
                Si.service.submitJournal(
                    activity.draftId,
                    activity.taskId!!,
                    commitTiem,
                    activity.findViewById<RichEditor>(R.id.essayContent).html
                ).enqueue(callback)
            }

            "MONTHLYSUMMARY" -> {
                Si.service.submitSummaryMonth(
                    activity.draftId,
                    activity.taskId!!,
                    activity.findViewById<RichEditor>(R.id.essayContent).html
                )
                    .enqueue(callback)
            }

            else -> {
                // Only this generic endpoint receives pluginKey as an extra argument.
                Si.service.submitManual(
                    activity.draftId,
                    activity.taskId!!,
                    activity.findViewById<RichEditor>(R.id.essayContent).html,
                    activity.pluginKey
                ).enqueue(callback)
            }
        }
    }
}
