/*
 * Carries on a review after its mark call has succeeded. If the essay takes no recommendation it
 * finishes at once. Otherwise it reads the recommend switch from the dialog view and sends it
 * through the push call that matches the essay's pluginKey, and finishes only when that second
 * call answers. Finishing dismisses the progress bar, shows a toast and posts a CommentEvent on
 * EventBus. A failure of either call goes through the same onFailure path.
 */
package com.elvavio.android.teacher.activity

import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.kyleduo.switchbutton.SwitchButton
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.student.CommentEvent
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import org.greenrobot.eventbus.EventBus

/**
 * Answer to the mark call of the manual review dialog; when the essay can be recommended, the
 * recommend switch is sent next, then the review is reported as done.
 */
class ManualReviewCallback(private val view: View?, private val listener: ManualReviewViewListener) : ResultCallback<Any>() {
    override fun onResponse(result: Result<Any>) {
        val essay = listener.essay
        // An isExcellent() of 0 is the case where the dialog hides the recommend switch, so there
        // is no choice to send.
        if (essay.isExcellent() == 0) {
            reviewSuccess()
            return
        }
        // A missing view or switch counts as unchecked, so 0 is sent.
        val excellent = if (view?.findViewById<SwitchButton>(R.id.recommendBtn)?.isChecked == true) 1 else 0
        // Any key other than the four listed falls through to pushExcellentManual.
        val call = when (essay.pluginKey) {
            "JOURNAL" -> Si.service.pushExcellentLog(essay.id, excellent)
            "WEEKLY" -> Si.service.pushExcellentJournalWeek(essay.id, excellent)
            "SUMMARY" -> Si.service.pushExcellentSummary(essay.id, excellent)
            "MONTHLYSUMMARY" -> Si.service.pushExcellentSummaryMonth(essay.id, excellent)
            else -> Si.service.pushExcellentManual(essay.id, excellent)
        }
        call.enqueue(object : ResultCallback<Int>() {
            override fun onResponse(result: Result<Int>) {
                reviewSuccess()
            }

            override fun onFailure(code: Int, msg: String) {
                // This is forwarded to the outer onFailure so the progress bar is dismissed the
                // same way as when the mark call itself fails.
                this@ManualReviewCallback.onFailure(code, msg)
            }
        })
    }

    private fun reviewSuccess() {
        ToastUtils.showShort("评阅成功")
        ProgressBarHelper.dismiss(listener.activity.mThis)
        // The event is posted only after every call this review needed has succeeded.
        EventBus.getDefault().post(CommentEvent(listener.essay, true))
    }

    override fun onFailure(code: Int, msg: String) {
        ProgressBarHelper.dismiss(listener.activity.mThis)
        ToastUtils.showShort(msg)
    }
}
