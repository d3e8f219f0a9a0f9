/*
 * Fills the review dialog's view once when it is shown. It shows any earlier comment, sets the
 * recommend switch, attaches the score watcher and the level clicks, reveals the score input that
 * the item's mode uses, and hooks the submit button. The chosen level lives in the level
 * TextViews' enabled flag: a disabled level is the picked one. The ref holder is shared with
 * ReviewedClickAction, which sets its element only when show() returns.
 */
package com.elvavio.android.teacher.activity

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.kyleduo.switchbutton.SwitchButton
import com.lantabex.android.xiyou.R
import com.elvavio.android.app.ui.AnimationRatingBar
import com.elvavio.android.student.util.onClick
import kotlin.jvm.internal.Ref
import me.shaohui.bottomdialog.BaseBottomDialog
import me.shaohui.bottomdialog.BottomDialog

/**
 * Binds the review dialog opened by ReviewedClickAction: the earlier comment, the score input of
 * the item's scoring mode, the recommend switch, and the submit button (ScoreSubmitClick).
 */
class ScoreBindTarget(val parent: ReviewedClickAction, val dialogFragment: Ref.ObjectRef<BaseBottomDialog?>) : BottomDialog.ViewListener {
    override fun bindView(view: View) {
        val item = parent.item
        // The dialog is read from the holder at click time, not at bind time, because the holder
        // may still be empty while the dialog is being built.
        view.findViewById<ImageView>(R.id.closeBtn).onClick { dialogFragment.element?.dismiss() }
        if (!item.comment.isNullOrEmpty()) {
            view.findViewById<LinearLayout>(R.id.lastCommentContainer).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.lastCommentTxt).text = item.comment?.replace("\u0018", "\n")
            view.findViewById<EditText>(R.id.commentEdt).hint = "追加评语..."
        }
        // Only an excellent value of 1 checks the switch; any other value, null included, leaves
        // it off.
        view.findViewById<SwitchButton>(R.id.recommendBtn).isChecked = item.excellent == 1
        if (item.isExcellent() == 0) {
            view.findViewById<LinearLayout>(R.id.excellentContainer).visibility = View.GONE
        }
        view.findViewById<EditText>(R.id.scoreEdt).addTextChangedListener(ScoreInputWatcher(view))
        val scoreLevels = arrayListOf(
            view.findViewById<TextView>(R.id.scoreLevel1), view.findViewById<TextView>(R.id.scoreLevel2),
            view.findViewById<TextView>(R.id.scoreLevel3), view.findViewById<TextView>(R.id.scoreLevel4)
        )
        // Level 1 starts out as the chosen level: it is bold and disabled.
        scoreLevels[0].paint.isFakeBoldText = true
        scoreLevels[0].isEnabled = false
        scoreLevels.forEach { it.onClick(action = ScoreLevelClickListener(it, scoreLevels)) }
        // The mode selects the input. 0 hides scoring, 1 shows the star bar, 2 the typed number
        // and 3 the four levels. Any other value leaves the layout's defaults.
        when (item.isScore()) {
            0 -> view.findViewById<LinearLayout>(R.id.scoreContainer).visibility = View.GONE
            1 -> view.findViewById<AnimationRatingBar>(R.id.scoreStar).visibility = View.VISIBLE
            2 -> view.findViewById<EditText>(R.id.scoreEdt).visibility = View.VISIBLE
            3 -> view.findViewById<LinearLayout>(R.id.scoreTxt).visibility = View.VISIBLE
        }
        // The submit handler gets the bound view and this binder, and reaches the item through it.
        view.findViewById<LinearLayout>(R.id.submitBtn).onClick(action = ScoreSubmitClick(view, this))
    }
}
