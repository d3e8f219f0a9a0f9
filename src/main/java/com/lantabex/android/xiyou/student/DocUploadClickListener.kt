/*
 * Sends the ids of the activity's uploaded documents as INTERNSHIP_DOC attachments of this task,
 * and leaves DocUploadCallback to handle the answer.
 */
package com.lantabex.android.xiyou.student

import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.teacher.ProgressBarUtil
import com.lantabex.android.xiyou.teacher.UploadAttachesRequest
import com.jalsatix.android.Si
import com.jalsatix.android.isTrimEmpty

class DocUploadClickListener(val activity: FinishedTaskActivity, private val data: StudentTaskResponse) : View.OnClickListener {
    override fun onClick(view: View) {
        var ids = ""
        for (img in activity.uploadDocs) {
            if (img.uploadInfo != null) {
                ids += (img.uploadInfo!!.id.toString() + ",")
            }
        }

        // An empty string means no document has upload info. Returning here also keeps the
        // substring below from getting an end index of -1.
        if (isTrimEmpty(ids)) {
            ToastUtils.showShort("请上传之后再提交")
            return
        }

        // Drops the trailing comma, so ids 12 and 15 build "12,15," and become "12,15".
        ids = ids.substring(0, ids.length - 1)
        ProgressBarUtil.show(activity.mThis)
        Si.getInstance().service.uploadAttaches(UploadAttachesRequest(data.detail.id, arrayListOf(UploadAttachesRequest.UploadResource("INTERNSHIP_DOC", ids)))).enqueue(DocUploadCallback(this, view))
    }
}
