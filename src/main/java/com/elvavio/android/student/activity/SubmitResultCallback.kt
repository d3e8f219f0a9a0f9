/*
 * After a successful submit, marks the submitted result files read-only, hides the submit button
 * and redraws the result grid. Both outcomes dismiss the progress bar.
 */
package com.elvavio.android.student.activity

import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.R
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.student.model.UploadFile

class SubmitResultCallback(private val listener: SubmitClickListener) : ResultCallback<Any>() {
    override fun onResponse(result: Result<Any>) {
        ToastUtils.showShort("提交成功!")
        // Uses the same filter as SubmitClickListener, so the files that were just sent are the
        // ones locked.
        listener.activity.resultAdapterData.filter {
            it is UploadFile && it.isEditAble && !it.uploadResource?.id.isNullOrEmpty()
        }.forEach {
            (it as UploadFile).isEditAble = false
        }
        val submitResult = listener.activity.docAdapter.footerLayout.findViewById<TextView>(R.id.submitResult)
        submitResult.visibility = View.GONE
        // The items were changed in place, so the grid has to be told to redraw them.
        listener.activity.resultAdapter.notifyDataSetChanged()
        ProgressBarHelper.dismiss(listener.activity.mThis)
    }

    override fun onFailure(code: Int, msg: String) {
        ProgressBarHelper.dismiss(listener.activity.mThis)
        ToastUtils.showShort(msg)
    }

}
