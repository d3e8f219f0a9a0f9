/*
 * Finishes an internship-result submission. On a response it hides the clicked view, shows a
 * success toast, closes the progress bar, locks every item in uploadResults and refreshes
 * adapterResults. On failure it only shows the message and closes the progress bar.
 */
package com.lantabex.android.xiyou.student

import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.teacher.ProgressBarUtil
import com.elvavio.android.app.model.Result
import com.lantabex.android.xiyou.teacher.ResultCallback

class ResultUploadCallback(val listener: ResultUploadClickListener, val view: View) : ResultCallback<Any>(){
    override fun onResponse(result: Result<Any>?) {

        // INVISIBLE keeps the layout space while stopping the same results from being submitted
        // again.
        view.visibility = View.INVISIBLE
        ToastUtils.showShort("提交成功")
        ProgressBarUtil.dismiss(listener.activity.mThis)

        for (img in listener.activity.uploadResults) {
            img.editAble = false
        }
        listener.activity.adapterResults.notifyDataSetChanged()
    }

    override fun onFailure(code: Int, msg: String) {
        ToastUtils.showShort(msg)
        ProgressBarUtil.dismiss(listener.activity.mThis)

    }
}
