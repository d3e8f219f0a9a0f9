/*
 * Result callback for the report submission. On success it shows a toast and finishes the
 * activity. On failure it dismisses the progress bar and shows the returned message.
 */
package com.elvavio.android.student.activity

import com.blankj.utilcode.util.ToastUtils
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.student.helper.DataHelper

internal class ReportCallback(private val owner: StudentReportJobDetailActivityReportClickListener) : DataHelper.DataCallback<Any?> {
    override fun onSuccess(data: Any?) {
        ToastUtils.showShort("上报成功!")
        owner.activity.finish()
    }

    override fun onFailure(code: Int, msg: String) {
        ProgressBarHelper.dismiss(owner.activity.mThis)
        ToastUtils.showShort(msg)
    }
}
