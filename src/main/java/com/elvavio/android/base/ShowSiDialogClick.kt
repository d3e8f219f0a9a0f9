/*
 * A click handler that opens the given activity's base-URL switching dialog.
 */
package com.elvavio.android.base

import android.view.View

internal class ShowSiDialogClick(private val activity: BaseActivity) : ((View) -> Unit) {
    override fun invoke(p1: View) {
        activity.showSiDialog()
    }
}
