/*
 * Opens a bottom dialog for reviewing one essay, showing only the score control and excellent
 * section that the item's settings allow. The dialog wires a score edit watcher and four level
 * buttons that ScoreLevelClick makes act as a single-choice group. Its submit button hands the
 * dialog view and this handler to SubmitClick.
 */
package com.elvavio.android.teacher.activity

import android.view.View

import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.teacher.Essay
import com.elvavio.android.student.util.onClick

import kotlinx.android.synthetic.main.dialog_review_manual.view.*

import me.shaohui.bottomdialog.BaseBottomDialog
import me.shaohui.bottomdialog.BottomDialog

class ReviewDialogClick(val activity: TeacherEssayDetailActivity, val item: Essay) : (View) -> Unit
{
    override fun invoke(it: View)
    {
        // Stays null until show() returns; the close button reads it only when clicked, which is
        // after the assignment below.
        var dialogFragment: BaseBottomDialog? = null

        val dialog = BottomDialog.create(activity.supportFragmentManager)
                .setLayoutRes(R.layout.dialog_review_manual)
                .setViewListener {
                    it.closeBtn.onClick {
                        dialogFragment?.dismiss()
                    }

                    // 0 hides the whole score area; 1, 2 and 3 reveal the star, edit or text
                    // control; any other value leaves the layout as inflated.
                    when (item.isScore()) {
                        0 -> it.scoreContainer.visibility = View.GONE
                        1 -> it.scoreStar.visibility = View.VISIBLE
                        2 -> it.scoreEdt.visibility = View.VISIBLE
                        3 -> it.scoreTxt.visibility = View.VISIBLE
                    }

                    // 优秀段落
                    if (item.isExcellent() == 0) {
                        it.excellentContainer.visibility = View.GONE
                    }

                    // 积分输入监听
                    it.scoreEdt.addTextChangedListener(ScoreEditWatcher(it))

                    val scoreLevels = arrayListOf(it.scoreLevel1, it.scoreLevel2
                            , it.scoreLevel3, it.scoreLevel4)

                    // 积分按钮监听
                    it.scoreLevel1.paint.isFakeBoldText = true
                    scoreLevels.forEach {
                        it.onClick { view -> ScoreLevelClick(it, scoreLevels)(view) }
                    }

                    it.submitBtn.onClick { view -> SubmitClick(it, this)(view) }

                }.show()

        dialogFragment = dialog

    }
}
