/*
 * Turns the dialog's score input into a five-point number, checks it, and sends it with the
 * comment through the mark call that matches the item's pluginKey. A progress bar is shown until
 * SubmitReviewCallback takes the answer.
 */
package com.elvavio.android.teacher.activity

import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.ProgressBarHelper
import kotlinx.android.synthetic.main.dialog_review_manual.view.*

/**
 * Submit button of the review dialog opened by ReviewDialogClick: reads the score in the item's
 * scoring mode and sends it with the comment; SubmitReviewCallback takes the answer.
 */
class SubmitClick(val view: View, val parent: ReviewDialogClick) : (View) -> Unit {
    override fun invoke(it: View) {
        val item = parent.item
        // In level mode the disabled level TextView is the chosen one: level 1 gives 5, level 2
        // gives 4, level 3 gives 3, and anything else gives 1.
        val score: Float? = when (item.isScore()) {
            0 -> null
            1 -> view.scoreStar.rating
            // A typed score is divided by 20, so 85 becomes 4.25. Text that is not a number gives
            // null and fails the check below.
            2 -> view.scoreEdt.text.toString().toFloatOrNull()?.div(20f)
            else -> if (!view.scoreLevel1.isEnabled) 5f else if (!view.scoreLevel2.isEnabled) 4f
            else if (!view.scoreLevel3.isEnabled) 3f else 1f
        }
        // A score is required whenever scoring is on. A value of zero or less is refused only for
        // stars, so a typed 0 is still sent.
        if (item.isScore() != 0 && (score == null || score <= 0f && item.isScore() == 1)) {
            ToastUtils.showShort("请评分")
            return
        }
        val comment = view.commentEdt.text.toString()
        // Any key other than the four listed goes to manualMark.
        val call = when (item.pluginKey) {
            "JOURNAL" -> Si.service.journalMark(item.id, score, comment)
            "WEEKLY" -> Si.service.journalWeekMark(item.id, score, comment)
            "SUMMARY" -> Si.service.summaryMark(item.id, score, comment)
            "MONTHLYSUMMARY" -> Si.service.summaryMonthMark(item.id, score, comment)
            else -> Si.service.manualMark(item.id, score, comment)
        }
        // The progress bar is shown before the call is enqueued; the callback is expected to
        // dismiss it on both success and failure.
        ProgressBarHelper.show(parent.activity.mThis)
        call.enqueue(SubmitReviewCallback(this))
    }
}
