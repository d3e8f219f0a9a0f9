package com.lantabex.android.xiyou.student

import android.view.View

import com.blankj.utilcode.util.KeyboardUtils
import com.jalsatix.android.Spinner

/**
 * Opens the task picker of AddAddressActivity under the clicked task row.
 */
class TaskClickListener(private val activity: AddAddressActivity, private val spinner: Spinner) : View.OnClickListener {
    override fun onClick(view: View) {
        KeyboardUtils.hideSoftInput(activity)
        spinner.showPopupWindow(view)
    }
}
