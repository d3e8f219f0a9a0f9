/*
 * Renders essays a teacher has already reviewed and lets the teacher reopen one to add a comment,
 * change its score or set its excellent flag. Tapping the comment button opens a bottom dialog
 * from dialog_review_manual whose score widget is chosen by isScore() and filled from the stored
 * score, with earlier comments shown above the input. Submitting checks the score, picks a marking
 * call on Si.service by pluginKey, closes the dialog and enqueues that call. When isExcellent() is
 * not 0, a second call then sends the recommend switch state. After the last call succeeds, the
 * new comment is appended to the item and a CommentEvent is posted on EventBus. The score
 * conversion between stored values and the percentage box is applied both when the dialog is
 * filled and when it is submitted, so changing one side means changing the other.
 */
package com.elvavio.android.teacher.adapter

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.student.CommentEvent
import com.lantabex.android.xiyou.teacher.Essay
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.student.util.onClick
import kotlinx.android.synthetic.main.dialog_review_manual.view.*
import me.shaohui.bottomdialog.BottomDialog
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.imageResource

/// 已批阅手动单
open class TeacherReviewedManualListAdapter(@JvmField
                                                   internal val fm: FragmentManager?) : TeacherSelectionListAdapter() {
    /**
     * The name shown on each row is the student's name taken from the essay.
     */
    override fun getUserName(item: Essay): CharSequence? {
        return item.studentName
    }

    /**
     * Binds one essay row by first running the base binding and then changing its widgets for the
     * reviewed state.
     */
    override fun convert(helper: BaseViewHolder, item: Essay) {
        // Everything below changes views after the base binding has run, so these settings replace
        // whatever the base class put on the like button, tags and comment button.
        super.convert(helper, item)

        helper.itemView.apply {
            findViewById<LinearLayout>(R.id.likeBtn).visibility = View.GONE
            findViewById<ImageView>(R.id.commentImg).imageResource = R.drawable.ic_revsdaed
            findViewById<TextView>(R.id.commentTxt).text = "已评阅"
            findViewById<TextView>(R.id.imgTagTxt).visibility = View.GONE
            findViewById<TextView>(R.id.tagTxt).visibility = View.GONE
            // The comment button is hidden only when both isScore() and isExcellent() are 0,
            // because such an essay has nothing to score or recommend. The else branch is needed
            // because row views are reused and a hidden button must be shown again for the next
            // essay.
            if (item.isScore() == 0 && item.isExcellent() == 0) {
                findViewById<LinearLayout>(R.id.commentBtn).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.commentBtn).visibility = View.VISIBLE
            }
            findViewById<LinearLayout>(R.id.commentBtn).onClick {
                // Declared as a nullable var before it is assigned so the click closures inside
                // the listener can dismiss the dialog they belong to. By the time any of those
                // buttons is clicked, it holds the created dialog.
                var dialogFragment: DialogFragment? = null
                dialogFragment = BottomDialog.create(fm)
                        .setLayoutRes(R.layout.dialog_review_manual)
                        .setViewListener { view ->
                            if (!item.comment.isNullOrEmpty()) {
                                view.lastCommentContainer.visibility = View.VISIBLE
                                view.lastCommentTxt.text = item.comment?.replace("\u0018", "\n")
                                view.commentEdt.hint = "追加评语..."
                            }

                            // The switch is checked only when excellent is exactly 1. Any other
                            // value, including null, leaves it unchecked.
                            view.recommendBtn.isChecked = item.excellent == 1

                            view.closeBtn.onClick {
                                dialogFragment?.dismiss()
                            }

                            val list = arrayListOf(
                                    view.scoreLevel1,
                                    view.scoreLevel2,
                                    view.scoreLevel3,
                                    view.scoreLevel4
                            )

                            // No level starts bold before any selection. Bold is set once some
                            // level is clicked and the loop below recomputes the bold state.
                            view.scoreLevel1.paint.isFakeBoldText = false

                            // Selecting a level disables the tapped one and enables the rest, so
                            // the disabled level is the current choice, and the submit handler
                            // reads it that way.
                            list.forEach { t ->
                                t.onClick {
                                    t.isEnabled = false

                                    list.filter { it != t }.forEach {
                                        it.isEnabled = true
                                    }

                                    list.forEach {
                                        // Setting the same text again makes the view redraw, so
                                        // the bold change made on the paint in the next line shows
                                        // up.
                                        it.text = it.text
                                        it.paint.isFakeBoldText = !it.isEnabled
                                    }
                                }
                            }

                            // 打分 0不需要打分 1为星级 2为百分制 3为等级
                            when (item.isScore()) {
                                // Mode 0 hides the whole score area. The submit handler then sends
                                // a null score without checking it.
                                0 -> {
                                    view.scoreContainer.visibility = View.GONE
                                }
                                1 -> {
                                    view.scoreStar.visibility = View.VISIBLE
                                    // A null score shows zero stars, and the submit handler
                                    // rejects zero stars.
                                    view.scoreStar.rating = item.score ?: 0f
                                }
                                2 -> {
                                    view.scoreEdt.visibility = View.VISIBLE
                                    // Stored scores are on a 0–5 scale and the percentage box
                                    // shows them times 20, so 4.5 shows as 90. With no score the
                                    // box is left empty.
                                    view.scoreEdt.setText((item.score?.times(20f))?.toInt()?.toString() ?: "")
                                }
                                // performClick below runs the level click handlers registered
                                // above, so those handlers must be attached before this point. The
                                // selection and bold state then match what a tap would produce.
                                3 -> {
                                    view.scoreTxt.visibility = View.VISIBLE
                                    // Level grades map 5/4/3/1 onto scoreLevel1..4. A score with
                                    // no match, such as 2f or null, leaves every level enabled,
                                    // which the submit handler then rejects as unscored.
                                    when (item.score) {
                                        5f -> {
                                            view.scoreLevel1.performClick()
                                        }
                                        4f -> {
                                            view.scoreLevel2.performClick()
                                        }
                                        3f -> {
                                            view.scoreLevel3.performClick()
                                        }
                                        1f -> {
                                            view.scoreLevel4.performClick()
                                        }
                                    }
                                }
                            }

                            // With the excellent option off, the recommend switch is hidden, and
                            // after a successful mark onResponse skips the excellent request.
                            if (item.isExcellent() == 0) {
                                view.excellentContainer.visibility = View.GONE
                            }

                            // 作业成绩
                            view.scoreEdt.addTextChangedListener(object : TextWatcher {
                                override fun afterTextChanged(s: Editable) {
                                    // Out-of-range input drops the last typed character. For
                                    // example, typing 1 after "10" gives "101", which is over 100,
                                    // so the text is reset to "10". Text that doesn't parse as an
                                    // Int skips this check.
                                    if (view.scoreEdt.text.toString().toIntOrNull()?.let { it < 0 || 100 < it } ?: false) {
                                        ToastUtils.showShort("请输入0~100的成绩")
                                        // This setText runs the watcher again with the shortened
                                        // text, which then passes the range check.
                                        view.scoreEdt.setText(s.subSequence(0, s.length - 1).toString())
                                    }

                                    // Repeated zeros collapse to a single "0". Any other leading
                                    // zeros are removed, so "05" becomes "5". Each
                                    // setText here runs this watcher again.
                                    if (s.toString() == "00" || s.toString() == "000") {
                                        // These setText calls also run the watcher again. On that
                                        // pass the text "0" or the trimmed text matches neither
                                        // branch, so the recursion stops.
                                        view.scoreEdt.setText("0")
                                    } else if (s.toString().length > 1 && s.toString().startsWith("0")) {
                                        view.scoreEdt.setText(s.toString().trimStart('0'))
                                    }
                                    // setText moves the cursor, so it is put back at the end after
                                    // any rewrite to keep typing natural.
                                    view.scoreEdt.setSelection(view.scoreEdt.text.length)
                                }

                                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                                }

                                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                                }
                            })

                            view.submitBtn.onClick {
                                // Each scoring mode below overwrites this value. An isScore()
                                // value outside 0 to 3 leaves 0f with verifyScore true, so 0 is
                                // sent.
                                var score: Float? = 0f
                                // 验证
                                var verifyScore = true
                                when (item.isScore()) {
                                    0 -> {
                                        score = null
                                        verifyScore = false
                                    }
                                    1 -> {
                                        score = view.scoreStar.rating
                                        // Zero stars counts as no score.
                                        verifyScore = score > 0
                                    }
                                    2 -> {
                                        try {
                                            // This is the reverse of the display scaling, so 90 is
                                            // sent as 4.5. If the text doesn't parse, the score
                                            // fails validation below.
                                            score = view.scoreEdt.text.toString().toFloat() / 20f
                                        } catch (e: Exception) {
                                            verifyScore = false
                                        }
                                        // An empty box already fails to parse. This line also
                                        // makes the result require non-empty text.
                                        verifyScore = verifyScore && (view.scoreEdt.text?.isNotEmpty() ?: false)
                                    }
                                    3 -> {
                                        // The chosen level is the one that is disabled. Checks run
                                        // from best to worst, and with nothing picked the else
                                        // branch fails validation.
                                        score = when {
                                            !view.scoreLevel1.isEnabled -> {
                                                5f
                                            }
                                            !view.scoreLevel2.isEnabled -> {
                                                4f
                                            }
                                            !view.scoreLevel3.isEnabled -> {
                                                3f
                                            }
                                            !view.scoreLevel4.isEnabled -> {
                                                1f
                                            }
                                            else -> {
                                                verifyScore = false
                                                null
                                            }
                                        }
                                    }
                                }
                                // Mode 0 sets verifyScore to false but is exempt here, so an essay
                                // without scoring goes on with a null score.
                                if (!verifyScore && item.isScore() != 0) {
                                    ToastUtils.showShort("请评分")
                                    return@onClick
                                }

                                // 验证成功
                                val call = when (item.pluginKey){
                                    "WEEKLY"->{
                                        // pluginKey picks the marking endpoint, and null or any
                                        // other value falls through to manualMark. Every branch
                                        // sends the same id, score and full text typed in
                                        // commentEdt.
                                        Si.service.journalWeekMark(item.id, score,
                                                view.commentEdt.text.toString())
                                    }
                                    "SUMMARY"->{
                                        Si.service.summaryMark(item.id, score,
                                                view.commentEdt.text.toString())
                                    }
                                    "JOURNAL"->{
                                        Si.service.journalMark(item.id, score,
                                                view.commentEdt.text.toString())
                                    }
                                    "MONTHLYSUMMARY"->{
                                        Si.service.summaryMonthMark(item.id, score,
                                                view.commentEdt.text.toString())
                                    }
                                    else -> {
                                        Si.service.manualMark(item.id, score,
                                                view.commentEdt.text.toString())
                                    }
                                }

                                // 关闭窗口
                                dialogFragment?.dismiss()

                                // The dialog is already closed, but its view is still captured by
                                // the callbacks, which read commentEdt and recommendBtn from it
                                // later. If the row's context is not an Activity, null is passed
                                // to the progress helper.
                                ProgressBarHelper.show(context as? Activity)
                                // The excellent flag is sent only after the mark call succeeds,
                                // and only when isExcellent() is not 0. Otherwise the item is
                                // updated at once.
                                call.enqueue(object : ResultCallback<Any>() {
                                    override fun onResponse(result: Result<Any>) {
                                        // 设置精华
                                        if (item.isExcellent() == 0) {
                                            commentSuccess()
                                        } else {
                                            // The same pluginKey routing applies to the second
                                            // call, with 1 sent when the recommend switch is
                                            // checked and 0 otherwise.
                                            val call2 = when (item.pluginKey) {
                                                "WEEKLY" -> {
                                                    Si.service.pushExcellentJournalWeek(item.id, if (view
                                                            .recommendBtn.isChecked) 1 else 0)
                                                }
                                                "SUMMARY" -> {
                                                    Si.service.pushExcellentSummary(item.id, if (view
                                                            .recommendBtn.isChecked) 1 else 0)
                                                }
                                                "JOURNAL" -> {
                                                    Si.service.pushExcellentLog(item.id, if (view
                                                            .recommendBtn.isChecked) 1 else 0)
                                                }
                                                "MONTHLYSUMMARY" -> {
                                                    Si.service.pushExcellentSummaryMonth(item.id, if (view
                                                            .recommendBtn.isChecked) 1 else 0)
                                                }
                                                else -> {
                                                    Si.service.pushExcellentManual(item.id, if (view
                                                            .recommendBtn.isChecked) 1 else 0)
                                                }
                                            }
                                            call2.enqueue(object : ResultCallback<Int>() {
                                                override fun onResponse(result: Result<Int>) {
                                                    commentSuccess()
                                                }

                                                // If this call fails, the mark has already been
                                                // sent, but item.comment is not updated and no
                                                // CommentEvent is posted.
                                                override fun onFailure(code: Int, msg: String) {
                                                    ProgressBarHelper.dismiss(context as? Activity)
                                                    ToastUtils.showShort(msg)
                                                }
                                            })
                                        }
                                    }

                                    fun commentSuccess() {
                                        ToastUtils.showShort("评阅成功")
                                        ProgressBarHelper.dismiss(context as? Activity)
                                        item.comment = (item.comment ?: "") + view.commentEdt.text.toString() + "\u0018"
                                        EventBus.getDefault().post(CommentEvent(item))
                                    }

                                    // When the marking call fails, the dialog is already gone, so
                                    // the typed comment and score are not kept anywhere on screen.
                                    override fun onFailure(code: Int, msg: String) {
                                        ProgressBarHelper.dismiss(context as? Activity)
                                        ToastUtils.showShort(msg)
                                    }
                                })

                            }
                        }.show()
            }
        }
    }
}
