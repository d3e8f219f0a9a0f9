/*
 * Submits the activity's protocol uploads. It concatenates the ids of uploadProtocols entries that
 * have uploadInfo, shows a progress bar and enqueues uploadAttaches tagged NEED_SECURE_PROTOCOL
 * for the task's detail id. ProtocolUploadCallback handles the reply.
 */
package com.lantabex.android.xiyou.student

import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.teacher.ProgressBarUtil
import com.lantabex.android.xiyou.teacher.UploadAttachesRequest
import com.jalsatix.android.Si
import com.jalsatix.android.isTrimEmpty

internal class ProtocolUploadClickListener(
    val activity: OngoingTaskActivity,
    private val data: StudentTaskResponse
) : View.OnClickListener {
    override fun onClick(view: View) {
        var ids = ""
        for (uploadProtocol in activity.uploadProtocols) {
            if (uploadProtocol.uploadInfo != null) {
                ids = ids + uploadProtocol.uploadInfo!!.id + ","
            }
        }
        // This check stops the request when no entry has uploadInfo, including when
        // uploadProtocols is empty, so no progress bar is left showing.
        if (isTrimEmpty(ids)) {
            ToastUtils.showShort("请上传之后再提交")
            return
        }
        ids = ids.substring(0, ids.length - 1)
        ProgressBarUtil.show(activity.mThis)

        Si.getInstance().service.uploadAttaches(UploadAttachesRequest(data.detail.id, arrayListOf<UploadAttachesRequest.UploadResource>(UploadAttachesRequest.UploadResource("NEED_SECURE_PROTOCOL", ids))))
                .enqueue(ProtocolUploadCallback(this, view))
    }
}
