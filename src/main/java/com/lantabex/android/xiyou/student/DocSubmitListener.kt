/*
 * Handles the document submit button: it collects the ids of the activity's document entries that
 * already have upload info and sends them as one INTERNSHIP_DOC resource for the task detail id. A
 * progress bar is shown before the request and dismissed in both callbacks. On success the button
 * is hidden, every document entry is made non-editable and the document adapter is redrawn.
 */
package com.lantabex.android.xiyou.student

import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.teacher.ProgressBarUtil
import com.elvavio.android.app.model.Result
import com.lantabex.android.xiyou.teacher.ResultCallback
import com.lantabex.android.xiyou.teacher.UploadAttachesRequest
import com.jalsatix.android.Si
import com.jalsatix.android.isTrimEmpty

internal class DocSubmitListener(
    private val activity: StopedTaskActivity,
    private val data: StudentTaskResponse,
) : View.OnClickListener {

    override fun onClick(view: View) {
        // Entries without upload info are skipped, so ids 5 and 7 build "5,7," here, and the
        // trailing comma is cut below to give "5,7".
        var ids = ""
        for (img in activity.uploadDocs) {
            if (img.uploadInfo != null) {
                ids = ids + img.uploadInfo!!.id + ","
            }
        }
        // An empty string means no entry has been uploaded yet, so a toast is shown and no request
        // is sent.
        if (!ids.isTrimEmpty()) {
            ids = ids.substring(0, ids.length - 1)
        } else {
            ToastUtils.showShort("请上传之后再提交")
            return
        }
        ProgressBarUtil.show(activity.mThis)
        Si.getInstance().service
            .uploadAttaches(
                UploadAttachesRequest(
                    data.detail.id,
                    arrayListOf(
                        UploadAttachesRequest.UploadResource(
                            "INTERNSHIP_DOC",
                            ids
                        )
                    )
                )
            )
            .enqueue(object : ResultCallback<Any>() {
                override fun onResponse(result: Result<Any>?) {
                    view.visibility = View.INVISIBLE
                    ToastUtils.showShort("提交成功")
                    ProgressBarUtil.dismiss(activity.mThis)
                    for (item in activity.uploadDocs) {
                        item.editAble = false
                    }
                    activity.adapterDocs.notifyDataSetChanged()
                }

                override fun onFailure(code: Int, msg: String) {
                    ToastUtils.showShort(msg)
                    ProgressBarUtil.dismiss(activity.mThis)
                }
            })
    }
}
