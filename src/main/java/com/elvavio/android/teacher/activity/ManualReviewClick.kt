/*
 * Click handler that opens the manual review bottom dialog for one essay and hands the dialog's
 * holder to the view listener, so its buttons can close it.
 */
package com.elvavio.android.teacher.activity

import android.view.View
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.teacher.Essay
import kotlin.jvm.internal.Ref
import me.shaohui.bottomdialog.BaseBottomDialog
import me.shaohui.bottomdialog.BottomDialog

class ManualReviewClick(private val activity: TeacherEssayDetailActivity, private val essay: Essay) : (View) -> Unit {
    override fun invoke(view: View) {

        // 持有对话框引用，供视图监听器在创建后关闭对话框
        val dialogFragment = Ref.ObjectRef<BaseBottomDialog?>()
        dialogFragment.element = null
        // The holder goes to the listener before show() returns and fills element, so the listener
        // reads it when a button is clicked, not while binding.
        dialogFragment.element = BottomDialog.create(activity.supportFragmentManager).setLayoutRes(R.layout.dialog_review_manual).setViewListener(ManualReviewViewListener(activity, essay, dialogFragment)).show()
    }
}
