/*
 * Shows the soft keyboard when run, after the delay FocusReviewClick posts it with.
 */
package com.elvavio.android.teacher.activity

import com.blankj.utilcode.util.KeyboardUtils

internal class ShowKeyboardRunnable(private val outer: FocusReviewClick) : Runnable {

    override fun run() {
        KeyboardUtils.showSoftInput(outer.activity::mThis.get())
    }
}
