package com.elvavio.android.teacher.activity

import android.view.View
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.teacher.Essay
import kotlin.jvm.internal.Ref
import me.shaohui.bottomdialog.BaseBottomDialog
import me.shaohui.bottomdialog.BottomDialog

/**
 * Review button of an already reviewed essay: opens the review dialog again, bound by
 * ScoreBindTarget.
 */
class ReviewedClickAction(val parent: TeacherEssayDetailActivity, val item: Essay) : (View) -> Unit {
    override fun invoke(it: View) {
        val dialogFragment = Ref.ObjectRef<BaseBottomDialog?>()
        dialogFragment.element = BottomDialog.create(parent.supportFragmentManager)
            .setLayoutRes(R.layout.dialog_review_manual)
            .setViewListener(ScoreBindTarget(this, dialogFragment)).show()
    }
}
