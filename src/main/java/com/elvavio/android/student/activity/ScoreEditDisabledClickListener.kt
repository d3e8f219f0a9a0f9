/*
 * Click handler that ignores the clicked view and shows its message as a short toast.
 */
package com.elvavio.android.student.activity

import android.view.View
import com.blankj.utilcode.util.ToastUtils

class ScoreEditDisabledClickListener(private val msg: String) : Function1<View, Unit> {
    override fun invoke(it: View) {
        ToastUtils.showShort(msg)
    }

}
