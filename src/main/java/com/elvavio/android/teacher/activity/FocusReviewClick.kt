/*
 * Click action for the comment button: it focuses the review field, then shows the soft keyboard
 * 500 ms later through ShowKeyboardRunnable.
 */
package com.elvavio.android.teacher.activity

import android.view.View
import android.widget.EditText
import com.lantabex.android.xiyou.R

internal class FocusReviewClick(val activity: TeacherEssayDetailActivity) : (View) -> Unit {
    override fun invoke(p1: View) {
        activity.findViewById<EditText>(R.id.review).requestFocus()
        //按需延迟弹出输入法
        activity.findViewById<EditText>(R.id.review).postDelayed(ShowKeyboardRunnable(this), 500)
    }
}
