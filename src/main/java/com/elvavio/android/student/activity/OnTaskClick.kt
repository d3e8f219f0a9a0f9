package com.elvavio.android.student.activity

import android.view.View

import com.blankj.utilcode.util.KeyboardUtils
import com.jalsatix.android.Spinner

/**
 * Opens the task picker of StudentAddAddressActivity under the clicked task row.
 */
class OnTaskClick(private val activity: StudentAddAddressActivity, private val spinner: Spinner) : View.OnClickListener {
    override fun onClick(view: View) {
        KeyboardUtils.hideSoftInput(activity)
        spinner.showPopupWindow(view)
    }
}
