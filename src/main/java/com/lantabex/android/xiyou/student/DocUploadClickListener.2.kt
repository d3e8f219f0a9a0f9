/*
 * Submits the activity's uploaded documents. It joins the id of each uploadDocs entry that has
 * uploadInfo into a comma-separated string, shows a progress bar and enqueues uploadAttaches for
 * the task's detail id. DocUploadCallback then handles the reply.
 */
package com.lantabex.android.xiyou.student

import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.teacher.ProgressBarUtil
import com.lantabex.android.xiyou.teacher.UploadAttachesRequest
import com.jalsatix.android.Si
import com.jalsatix.android.isTrimEmpty

internal class DocUploadClickListener(val activity: OngoingTaskActivity, private val data: StudentTaskResponse) : View.OnClickListener {
    override fun onClick(view: View) {
        var ids = ""
        for (uploadDoc in activity.uploadDocs) {
            if (uploadDoc.uploadInfo != null) {
                ids = ids + uploadDoc.uploadInfo!!.id + ","
            }
        }
        if (isTrimEmpty(ids)) {
            ToastUtils.showShort("请上传之后再提交")
            return
        }
        // Drops the trailing comma, so ids 5 and 9 give "5,9," and then "5,9". The empty case has
        // already returned, so the string is never empty here.
        ids = ids.substring(0, ids.length - 1)
        ProgressBarUtil.show(activity.mThis)

        Si.getInstance().service.uploadAttaches(UploadAttachesRequest(data.detail.id, arrayListOf<UploadAttachesRequest.UploadResource>(UploadAttachesRequest.UploadResource("INTERNSHIP_DOC", ids))))
                .enqueue(DocUploadCallback(this, view))
    }
}
