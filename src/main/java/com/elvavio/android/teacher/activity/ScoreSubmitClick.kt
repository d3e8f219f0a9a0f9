/*
 * Submits a mark from the score dialog. It reads the score in the form that item.isScore() selects
 * and stops when a required score is missing. It then picks the mark endpoint by pluginKey, closes
 * the bottom dialog, shows the progress bar and enqueues the call with ScoreSubmitCallback, which
 * continues the flow.
 */
package com.elvavio.android.teacher.activity

import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.R
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.ui.AnimationRatingBar

import me.shaohui.bottomdialog.BaseBottomDialog

import retrofit2.Call

class ScoreSubmitClick(val view: View, val parent: ScoreBindTarget) : (View) -> Unit {
    override fun invoke(it: View) {
        var score: Float? = 0.0F
        // flag records whether a usable score was entered. Type 0 sends a null score and needs
        // none.
        var flag = true
        when (parent.parent.item.isScore()) {
            0 -> {
                score = null
                flag = false
            }
            1 -> {
                score = view.findViewById<AnimationRatingBar>(R.id.scoreStar).rating
                // A star rating of 0 counts as no score.
                flag = score > 0
            }
            2 -> {
                // the 0~100 score is converted to the five-point scale
                try {
                    // For example, 85 is sent as 4.25. Text that cannot be parsed leaves score at
                    // 0.0, and the next line still sees a non-empty field.
                    score = view.findViewById<EditText>(R.id.scoreEdt).text.toString().toFloat() / 20.0F
                } catch (e: Exception) {}
                flag = !view.findViewById<EditText>(R.id.scoreEdt).text.isNullOrEmpty()
            }
            3 -> {
                // Levels 1 to 3 map to 5, 4 and 3 points. When none of those three is the disabled
                // one, 1 is sent. flag stays true, so this type never blocks submission.
                score = if (!view.findViewById<TextView>(R.id.scoreLevel1).isEnabled) 5.0f else if (!view.findViewById<TextView>(R.id.scoreLevel2).isEnabled) 4.0f else if (!view.findViewById<TextView>(R.id.scoreLevel3).isEnabled) 3.0f else 1.0f
            }
        }
        // The method returns here before the dialog is dismissed, so the teacher can still correct
        // the input.
        if (!flag && parent.parent.item.isScore() != 0) { ToastUtils.showShort("请评分"); return }
        val call: Call<Result<Any>> = when (parent.parent.item.pluginKey) {
            "JOURNAL" -> Si.getService().journalMark(parent.parent.item.id, score, view.findViewById<EditText>(R.id.commentEdt).text.toString())
            "WEEKLY" -> Si.getService().journalWeekMark(parent.parent.item.id, score, view.findViewById<EditText>(R.id.commentEdt).text.toString())
            "SUMMARY" -> Si.getService().summaryMark(parent.parent.item.id, score, view.findViewById<EditText>(R.id.commentEdt).text.toString())
            "MONTHLYSUMMARY" -> Si.getService().summaryMonthMark(parent.parent.item.id, score, view.findViewById<EditText>(R.id.commentEdt).text.toString())
            else -> Si.getService().manualMark(parent.parent.item.id, score, view.findViewById<EditText>(R.id.commentEdt).text.toString())
        }
        (parent.dialogFragment.element as BaseBottomDialog?)?.dismiss()
        // ScoreSubmitCallback and ScoreCommentCallback hide this progress bar on every outcome.
        ProgressBarHelper.show(parent.parent.parent.mThis)
        // The callback keeps this click so it can reach the item, the recommend switch and the
        // activity.
        call.enqueue(ScoreSubmitCallback(this))
    }
}
