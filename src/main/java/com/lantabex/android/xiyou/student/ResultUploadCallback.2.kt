/*
 * Handles the reply to the INTERNSHIP_RESULT submission from ResultUploadClickListener. It
 * dismisses the progress bar either way, and on success it hides the submit button.
 */
package com.lantabex.android.xiyou.student

import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.teacher.ProgressBarUtil
import com.elvavio.android.app.model.Result
import com.lantabex.android.xiyou.teacher.ResultCallback

class ResultUploadCallback internal constructor(private val listener: ResultUploadClickListener, private val view: View) : ResultCallback<Any>() {
    override fun onResponse(result: Result<Any>?) {
        view.visibility = View.INVISIBLE
        ToastUtils.showShort("提交成功")
        ProgressBarUtil.dismiss(listener.activity.mThis)
        // Clearing editAble on every entry after success blocks further edits to the submitted
        // results. notifyDataSetChanged then redraws the list with that flag.
        for (uploadResult in listener.activity.uploadResults) {
            uploadResult.editAble = false
        }
        listener.activity.adapterResults.notifyDataSetChanged()
    }

    override fun onFailure(code: Int, msg: String) {
        ToastUtils.showShort(msg)
        ProgressBarUtil.dismiss(listener.activity.mThis)
    }
}
