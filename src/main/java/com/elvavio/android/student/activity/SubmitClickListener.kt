/*
 * Submit button for result files. It sends the ids of result slots that are still editable and
 * already uploaded as one INTERNSHIP_RESULT attachment list, and SubmitResultCallback handles the
 * reply.
 */
package com.elvavio.android.student.activity

import android.view.View
import com.lantabex.android.xiyou.teacher.UploadAttachesRequest
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.student.model.UploadFile

class SubmitClickListener(val activity: StudentTaskDetailActivity) : Function1<View, Unit> {
    override fun invoke(it: View) {
        ProgressBarHelper.show(activity.mThis)
        Si.service.uploadAttaches(
            UploadAttachesRequest(
                activity.taskId, arrayListOf(
                    UploadAttachesRequest.UploadAttaches(
                        "INTERNSHIP_RESULT", activity.resultAdapterData.filter {
                            // Empty upload slots and files already submitted are skipped, so
                            // resource ids "a" and "b" are sent as "a,b".
                            it is UploadFile && it.isEditAble && !it.uploadResource?.id.isNullOrEmpty()
                        }.map { (it as UploadFile).uploadResource?.id }.joinToString(",")
                    )
                )
            )
        ).enqueue(SubmitResultCallback(this))
    }

}
