/*
 * Extends the teacher selection list adapter for unreviewed essays, giving each row two actions:
 * one marks the essay as read in a single request, the other opens a bottom dialog for scoring and
 * commenting. The dialog's inputs depend on item.isScore(): mode 0 hides scoring, 1 shows a star
 * bar, 2 a typed 0–100 score and 3 four level buttons. item.isExcellent() decides whether the
 * recommend switch is shown and a second request sent. Every request is chosen by item.pluginKey,
 * falling back to the manual call. On success the row is removed, a CommentEvent is posted on
 * EventBus, and an empty layout appears once no data remains.
 */
package com.elvavio.android.teacher.adapter

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.kyleduo.switchbutton.SwitchButton
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.student.CommentEvent
import com.lantabex.android.xiyou.teacher.Essay
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.helper.isNullOrEmpty
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.app.ui.AnimationRatingBar
import com.elvavio.android.student.util.onClick
import me.shaohui.bottomdialog.BaseBottomDialog
import me.shaohui.bottomdialog.BottomDialog
import org.greenrobot.eventbus.EventBus

/**
 * fm is handed to BottomDialog.create each time the review dialog opens.
 */
class TeacherUnReviewedManualListAdapter(val fm: FragmentManager?) : TeacherSelectionListAdapter() {
    /**
     * Rows in this list are labelled with the student's name.
     */
    override fun getUserName(item: Essay): CharSequence? {
        return item.studentName
    }

    override fun convert(helper: BaseViewHolder, item: Essay) {
        super.convert(helper, item)
        helper.itemView.apply {
            // These are set after super.convert, so these icons and labels replace whatever the
            // base binding put on the same views.
            findViewById<ImageView>(R.id.likeImg).setImageResource(R.drawable.ic_reviewedd)
            findViewById<TextView>(R.id.likeTxt).text = "标记评阅"
            findViewById<ImageView>(R.id.commentImg).setImageResource(R.drawable.ic_make_reviewe)
            findViewById<TextView>(R.id.commentTxt).text = "评阅"
            // The review button is hidden only when the item needs neither a score nor an
            // excellent decision, because then the dialog would have nothing to collect beyond a
            // comment.
            findViewById<LinearLayout>(R.id.commentBtn).visibility = if (item.isScore() == 0 && item.isExcellent() == 0) View.GONE else View.VISIBLE
            findViewById<TextView>(R.id.imgTagTxt).visibility = View.GONE
            findViewById<TextView>(R.id.tagTxt).visibility = View.GONE
            // A new dialog is built on every tap, so level selection, typed score and switch state
            // never carry over between openings.
            findViewById<LinearLayout>(R.id.commentBtn).onClick {
                // Declared before assignment so the closures inside bindView can capture it. It
                // stays null until show() returns.
                var dialogFragment: BaseBottomDialog? = null
                dialogFragment = BottomDialog.create(fm)
                    .setLayoutRes(R.layout.dialog_review_manual)
                    .setViewListener(object : BottomDialog.ViewListener {
                        override fun bindView(view: View) {
                            view.findViewById<ImageView>(R.id.closeBtn).onClick {
                                dialogFragment?.dismiss()
                            }
                            // Only the input for the item's mode is made visible. Mode 0 hides the
                            // whole score container, and any other value changes nothing.
                            when (item.isScore()) {
                                0 -> view.findViewById<LinearLayout>(R.id.scoreContainer).visibility = View.GONE
                                1 -> view.findViewById<AnimationRatingBar>(R.id.scoreStar).visibility = View.VISIBLE
                                2 -> view.findViewById<EditText>(R.id.scoreEdt).visibility = View.VISIBLE
                                3 -> view.findViewById<LinearLayout>(R.id.scoreTxt).visibility = View.VISIBLE
                            }
                            // Without excellent handling the recommend switch is hidden, and the
                            // submit path below also skips the second request.
                            if(item.isExcellent() == 0){
                                view.findViewById<LinearLayout>(R.id.excellentContainer).visibility = View.GONE
                            }
                            // Range and leading-zero cleanup for the typed score. Each setText
                            // here runs this watcher again with the new text.
                            view.findViewById<EditText>(R.id.scoreEdt).addTextChangedListener(object : TextWatcher {
                                override fun afterTextChanged(s: Editable) {
                                    view.findViewById<EditText>(R.id.scoreEdt).text.toString().toIntOrNull()?.let {
                                        // Text outside 0..100 loses its last character. For
                                        // example, "101" becomes "10". Text that does not parse as
                                        // an Int skips this check.
                                        if (it !in 0..100) {
                                            ToastUtils.showShort("请输入0~100的成绩")
                                            view.findViewById<EditText>(R.id.scoreEdt).setText(s.subSequence(0, s.length - 1).toString())
                                        }
                                    }

                                    // "00" or "000" collapses to a single "0". Otherwise, text
                                    // with a leading zero has that leading zero stripped.
                                    if (s.toString() == "00" || s.toString() == "000") {
                                        view.findViewById<EditText>(R.id.scoreEdt).setText("0")
                                    } else {
                                        if (s.toString().length > 1 && s.toString().startsWith("0")){
                                            view.findViewById<EditText>(R.id.scoreEdt).setText(s.toString().substring(1))
                                        }
                                    }
                                    // setText moves the cursor, so it is put back at the end of
                                    // the text after every pass.
                                    view.findViewById<EditText>(R.id.scoreEdt).setSelection(view.findViewById<EditText>(R.id.scoreEdt).text.length)
                                }

                                override fun beforeTextChanged(
                                    s: CharSequence?,
                                    start: Int,
                                    count: Int,
                                    after: Int
                                ) {
                                }

                                override fun onTextChanged(
                                    s: CharSequence?,
                                    start: Int,
                                    before: Int,
                                    count: Int
                                ) {
                                }

                            })
                            val list = arrayListOf(
                                    view.findViewById<TextView>(R.id.scoreLevel1),
                                    view.findViewById<TextView>(R.id.scoreLevel2),
                                    view.findViewById<TextView>(R.id.scoreLevel3),
                                    view.findViewById<TextView>(R.id.scoreLevel4)
                            )
                            // Level 1 starts bold and disabled. The selected level is the
                            // disabled one, so until another level is tapped the mode 3 score is
                            // the one for level 1.
                            view.findViewById<TextView>(R.id.scoreLevel1).paint.isFakeBoldText = true
                            view.findViewById<TextView>(R.id.scoreLevel1).isEnabled = false
                            // Tapping a level disables it and enables the other three, so exactly
                            // one level is disabled at any time. The submit code reads that
                            // disabled button as the selection.
                            list.forEach {scoreLevelBtn->
                                scoreLevelBtn.onClick {
                                    scoreLevelBtn.isEnabled = false
                                    list.filter { it != scoreLevelBtn }.forEach {
                                        it.isEnabled = true
                                    }
                                    list.forEach {
                                        // Reassigning the text makes the view redraw with the bold
                                        // flag set on the next line. Only the disabled (selected)
                                        // level is drawn bold.
                                        it.text = it.text
                                        it.paint.isFakeBoldText = !it.isEnabled
                                    }
                                }
                            }
                            view.findViewById<LinearLayout>(R.id.submitBtn).onClick {
                                // Mode 0 replaces this with null, so no score is sent. Any mode
                                // outside 0–3 sends 0f.
                                var score: Float? = 0f
                                var isValid = true
                                when (item.isScore()) {
                                    0 -> {
                                        score = null
                                    }
                                    1 -> {
                                        score = view.findViewById<AnimationRatingBar>(R.id.scoreStar).rating
                                        // An untouched star bar reads 0, which counts as not
                                        // rated.
                                        isValid = score > 0
                                    }
                                    2 -> {
                                        // 0~100 score mapped onto the 5-point scale
                                        try {
                                            // The typed value is divided by 20, so 85 is sent as
                                            // 4.25. If parsing throws, score keeps its 0f start
                                            // value.
                                            score = view.findViewById<EditText>(R.id.scoreEdt).text.toString().toFloat() / 20f
                                        }catch (e:Exception){}
                                        // Validity depends only on the text being non-empty, not
                                        // on whether it parsed.
                                        isValid = view.findViewById<EditText>(R.id.scoreEdt).text?.isEmpty() == false
                                    }
                                    3 -> {
                                        // the selected (disabled) level decides the score
                                        score = when {
                                            // Levels 1, 2 and 3 map to 5, 4 and 3. Level 4 reaches
                                            // the else branch and gives 1.
                                            !view.findViewById<TextView>(R.id.scoreLevel1).isEnabled -> 5f
                                            !view.findViewById<TextView>(R.id.scoreLevel2).isEnabled -> 4f
                                            !view.findViewById<TextView>(R.id.scoreLevel3).isEnabled -> 3f
                                            else -> 1f
                                        }
                                    }
                                }
                                // Mode 0 never fails here. Mode 3 always has a selected level, so
                                // only modes 1 and 2 can stop the submit with the rating toast.
                                if (!isValid && item.isScore() != 0) {
                                    ToastUtils.showShort("请评分")
                                    return@onClick
                                }
                                val comment = view.findViewById<EditText>(R.id.commentEdt).text.toString()
                                // pluginKey picks the mark endpoint. Any other key, null included,
                                // goes to manualMark with the same id, score and comment.
                                val call = when (item.pluginKey) {
                                    "WEEKLY" -> Si.service.journalWeekMark(item.id, score, comment)
                                    "SUMMARY" -> Si.service.summaryMark(item.id, score, comment)
                                    "JOURNAL" -> Si.service.journalMark(item.id, score, comment)
                                    "MONTHLYSUMMARY" -> Si.service.summaryMonthMark(item.id, score, comment)
                                    else -> Si.service.manualMark(item.id, score, comment)
                                }
                                // The dialog closes before the request runs. From then on,
                                // progress and errors show through the progress bar and toasts
                                // only.
                                dialogFragment?.dismiss()
                                // If the row's context is not an Activity, null is passed to the
                                // helper.
                                ProgressBarHelper.show(helper.itemView.context as? Activity)
                                // Local function so that both success paths (mark only, or mark
                                // followed by the excellent request) finish the same way.
                                fun commentSuccess() {
                                    ToastUtils.showShort("评阅成功")
                                    ProgressBarHelper.dismiss(helper.itemView.context as? Activity)
                                    removeData(helper)
                                    EventBus.getDefault().post(CommentEvent(item))
                                }
                                // The excellent request is sent only after the mark request
                                // succeeds, so the two never run at once.
                                call.enqueue(object : ResultCallback<Any>() {
                                    override fun onResponse(result: Result<Any>) {
                                        // Items without excellent handling finish right after the
                                        // mark call.
                                        if(item.isExcellent() == 0){
                                            commentSuccess()
                                            return
                                        }
                                        // The switch is read when the mark response arrives, not
                                        // when submit is tapped. Checked sends 1, unchecked sends
                                        // 0.
                                        val isPushExcellent = if(view.findViewById<SwitchButton>(R.id.recommendBtn).isChecked) 1 else 0
                                        // Chosen by pluginKey the same way as the mark call, with
                                        // the manual variant as fallback.
                                        val exCall = when (item.pluginKey) {
                                            "WEEKLY" -> Si.service.pushExcellentJournalWeek(item.id, isPushExcellent)
                                            "SUMMARY" -> Si.service.pushExcellentSummary(item.id, isPushExcellent)
                                            "JOURNAL" -> Si.service.pushExcellentLog(item.id,isPushExcellent)
                                            "MONTHLYSUMMARY" -> Si.service.pushExcellentSummaryMonth(item.id, isPushExcellent)
                                            else -> Si.service.pushExcellentManual(item.id,isPushExcellent)
                                        }
                                        // The row is removed only after both requests succeed.
                                        exCall.enqueue(object : ResultCallback<Int>() {
                                            override fun onResponse(result: Result<Int>) {
                                                commentSuccess()
                                            }

                                            // At this point the mark has already been saved but
                                            // the row stays in the list. Only the progress bar is
                                            // hidden and the server message shown.
                                            override fun onFailure(code: Int, msg: String) {
                                                ProgressBarHelper.dismiss(helper.itemView.context as? Activity)
                                                ToastUtils.showShort(msg)
                                            }
                                        })
                                    }

                                    // If the mark itself fails, no excellent request is sent and
                                    // the row stays.
                                    override fun onFailure(code: Int, msg: String) {
                                        ProgressBarHelper.dismiss(helper.itemView.context as? Activity)
                                        ToastUtils.showShort(msg)
                                    }
                                })
                            }
                        }
                    })
                    .show()
            }
            // Marks the essay as reviewed with no score or comment, using the read endpoint that
            // matches pluginKey.
            findViewById<LinearLayout>(R.id.likeBtn).onClick {
                val call = when (item.pluginKey) {
                    "WEEKLY" -> Si.service.journalWeekRead(item.id)
                    "SUMMARY" -> Si.service.summaryRead(item.id)
                    "JOURNAL" -> Si.service.journalRead(item.id)
                    "MONTHLYSUMMARY" -> Si.service.summaryMonthRead(item.id)
                    else -> Si.service.manualRead(item.id)
                }
                // The progress bar is shown before enqueue and hidden on both outcomes.
                ProgressBarHelper.show(helper.itemView.context as? Activity)
                call.enqueue(object : ResultCallback<Any>() {
                    // Same finish as commentSuccess: toast, hide progress, remove the row, then
                    // post CommentEvent.
                    override fun onResponse(result: Result<Any>) {
                        ToastUtils.showShort("评阅成功")
                        ProgressBarHelper.dismiss(helper.itemView.context as? Activity)
                        removeData(helper)
                        EventBus.getDefault().post(CommentEvent(item))
                    }

                    override fun onFailure(code: Int, msg: String) {
                        ProgressBarHelper.dismiss(helper.itemView.context as? Activity)
                        ToastUtils.showShort(msg)
                    }
                })
            }
        }
    }

    /**
     * Shared by both actions once their requests succeed. It removes the row at the holder's
     * current adapter position.
     */
    private fun removeData(helper: BaseViewHolder) {
        remove(helper.adapterPosition)
        // The empty check is posted to the item view's queue so it runs after the removal. The
        // empty layout appears only when no data is left.
        helper.itemView.post {
            if (data.isNullOrEmpty()) {
                setEmptyView(R.layout.layout_empty_student)
            }
        }
    }
}
