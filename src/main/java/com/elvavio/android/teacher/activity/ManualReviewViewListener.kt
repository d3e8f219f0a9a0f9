/*
 * Fills the manual review dialog from an essay and submits the teacher's mark. bindView shows any
 * earlier comment and sets the recommend switch. essay.isScore() picks one of four score modes,
 * and the mode decides which input is shown and prefilled. The submit button turns that input back
 * into a float score and requires one unless the mode is 0. It then picks the service call by
 * pluginKey, closes the dialog, shows a progress bar and passes the reply to ManualReviewCallback.
 */
package com.elvavio.android.teacher.activity

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.kyleduo.switchbutton.SwitchButton
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.teacher.Essay
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.ui.AnimationRatingBar
import com.elvavio.android.student.util.onClick
import java.util.ArrayList
import kotlin.jvm.internal.Ref
import me.shaohui.bottomdialog.BaseBottomDialog
import me.shaohui.bottomdialog.BottomDialog

class ManualReviewViewListener(val activity: TeacherEssayDetailActivity, val essay: Essay, private val dialogFragment: Ref.ObjectRef<BaseBottomDialog?>) : BottomDialog.ViewListener {
    override fun bindView(view: View?) {
        if (!essay.comment.isNullOrEmpty()) {
            view?.findViewById<LinearLayout>(R.id.lastCommentContainer)?.visibility = View.VISIBLE
            val commentTxt = view?.findViewById<TextView>(R.id.lastCommentTxt)
            commentTxt?.text = essay.comment?.replace("\u0018","\n")
            view?.findViewById<EditText>(R.id.commentEdt)?.hint = "追加评语..."
        }

        // The switch is on only when excellent equals 1; any other value, including null, leaves
        // it off.
        view?.findViewById<SwitchButton>(R.id.recommendBtn)?.isChecked = essay.excellent == 1
        view?.findViewById<ImageView>(R.id.closeBtn)?.onClick {
            dialogFragment.element?.dismiss()
        }
        // The excellent row is hidden only when isExcellent() returns 0; null or any other value
        // keeps it visible.
        essay.isExcellent()?.let {
            if (it == 0) {
                view?.findViewById<LinearLayout>(R.id.excellentContainer)?.visibility = View.GONE
            }
        }
        view?.findViewById<EditText>(R.id.scoreEdt)?.addTextChangedListener(ScoreInputWatcher(view))
        val list = ArrayList<TextView>()
        // Each cast throws if view is null or the id is missing. After the first cast, the lines
        // below use view without a null check.
        list.add(view?.findViewById<TextView>(R.id.scoreLevel1) as TextView)
        list.add(view.findViewById<TextView>(R.id.scoreLevel2) as TextView)
        list.add(view.findViewById<TextView>(R.id.scoreLevel3) as TextView)
        list.add(view.findViewById<TextView>(R.id.scoreLevel4) as TextView)
        val textPaint = view.findViewById<TextView>(R.id.scoreLevel1)?.paint
        // Level 1 starts bold and disabled as the default choice.
        textPaint?.isFakeBoldText = true
        view.findViewById<TextView>(R.id.scoreLevel1)?.isEnabled = false
        // The four level buttons act as a single choice: the chosen one is disabled and bold, and
        // submit finds it by isEnabled being false. A click first resets all four, then marks the
        // clicked one.
        list.forEach { scoreLevelBtn ->
            scoreLevelBtn.onClick {
                list.forEach {
                    it.isEnabled = true
                    it.paint.isFakeBoldText = false
                }
                scoreLevelBtn.isEnabled = false
                scoreLevelBtn.paint.isFakeBoldText = true
            }
        }
        // Mode 3 maps a score of 5, 4, 3 or 1 to levels one to four by clicking them. Any other
        // score keeps level one as the choice.
        when (essay.isScore()) {
            0 -> {
                view?.findViewById<LinearLayout>(R.id.scoreContainer)?.visibility = View.GONE
            }
            1 -> {
                view?.findViewById<AnimationRatingBar>(R.id.scoreStar)?.visibility = View.VISIBLE
                view?.findViewById<AnimationRatingBar>(R.id.scoreStar)?.rating = essay?.score ?: 0f
            }
            2 -> {
                view?.findViewById<EditText>(R.id.scoreEdt)?.visibility = View.VISIBLE
                // The stored score is shown times 20 and truncated, so 4.5 shows as 90 and 4.49
                // shows as 89.
                view?.findViewById<EditText>(R.id.scoreEdt)?.setText(essay?.score?.let { (it.times(20)).toInt().toString() } ?: "")
            }
            3 -> {
                view?.findViewById<LinearLayout>(R.id.scoreTxt)?.visibility = View.VISIBLE
                when (essay.score) {
                    5f -> {
                        view.findViewById<TextView>(R.id.scoreLevel1)?.performClick()
                    }
                    4f -> {
                        view.findViewById<TextView>(R.id.scoreLevel2)?.performClick()
                    }
                    3f -> {
                        view.findViewById<TextView>(R.id.scoreLevel3)?.performClick()
                    }
                    1f -> {
                        view.findViewById<TextView>(R.id.scoreLevel4)?.performClick()
                    }
                }
            }

        }
        view?.findViewById<LinearLayout>(R.id.submitBtn)?.onClick {
            //添加Essay的评分
            var hasScore: Boolean = false
            // Mode 2 divides the entry by 20, so 90 becomes 4.5, and text that does not parse
            // gives 0. Mode 3 returns 5, 4, 3 or 1 from whichever level is disabled. Modes outside
            // 0..3 send 0 and count as scored.
            val score = when (essay.isScore()) {
                0 -> {
                    null
                }
                1 -> {
                    // Elvis binds tighter than >, so a missing bar counts as 0 and fails the
                    // check.
                    hasScore = view?.findViewById<AnimationRatingBar>(R.id.scoreStar)?.rating ?: 0f > 0
                    view?.findViewById<AnimationRatingBar>(R.id.scoreStar)?.rating
                }
                2 -> {
                    hasScore = !view?.findViewById<EditText>(R.id.scoreEdt)?.text.isNullOrEmpty()
                    try {
                        view?.findViewById<EditText>(R.id.scoreEdt)?.text.toString().toFloat().div(20f)
                    } catch (e: Exception) {
                        0f
                    }
                }
                3 -> {
                    hasScore = true
                    if (!view?.findViewById<TextView>(R.id.scoreLevel1)!!.isEnabled) {
                        5f
                    } else if (!view.findViewById<TextView>(R.id.scoreLevel2)!!.isEnabled) {
                        4f
                    } else if (!view.findViewById<TextView>(R.id.scoreLevel3)!!.isEnabled) {
                        3f
                    } else 1f
                }
                else -> {
                    hasScore = true
                    0f
                }
            }
            // Blocks submission when no score was given, except in mode 0, where the score stays
            // null.
            if (!hasScore && essay.isScore() != 0) {
                ToastUtils.showShort("请评分")
                return@onClick
            }

            // Each pluginKey has its own mark endpoint, and an unknown or null key falls back to
            // manualMark. Every call sends the essay id, the score and the comment text.
            val apiCall = when (essay.pluginKey) {
                "WEEKLY" -> {
                    Si.getService().journalWeekMark(essay.id, score, view?.findViewById<EditText>(R.id.commentEdt)?.text.toString())
                }
                "SUMMARY" -> {
                    Si.getService().summaryMark(essay.id, score, view?.findViewById<EditText>(R.id.commentEdt)?.text.toString())
                }
                "JOURNAL" -> {
                    Si.getService().journalMark(essay.id, score, view?.findViewById<EditText>(R.id.commentEdt)?.text.toString())
                }
                "MONTHLYSUMMARY" -> {
                    Si.getService().summaryMonthMark(essay.id, score, view?.findViewById<EditText>(R.id.commentEdt)?.text.toString())
                }
                else -> {
                    Si.getService().manualMark(essay.id, score, view?.findViewById<EditText>(R.id.commentEdt)?.text.toString())
                }
            }


            // The dialog is closed before the request starts. ManualReviewCallback gets the dialog
            // view and this listener to handle the reply.
            dialogFragment.element?.dismiss()
            ProgressBarHelper.show(activity.mThis as Activity)
            apiCall.enqueue(ManualReviewCallback(view, this@ManualReviewViewListener))
        }
    }

}
