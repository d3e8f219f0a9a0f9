/*
 * Fills the score section of the activity from an approval lookup. It writes the returned score
 * into the score field, keeps the apply id when the status is 2, and rebuilds the score attachment
 * list from the first attach group according to the audit status. Statuses 0 and 1 lock the field
 * and entries and hide the upload button, while 2 and 3 show the button again. A null result or
 * data changes nothing, and a failure only shows a toast.
 */
package com.lantabex.android.xiyou.student

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.teacher.Approve
import com.elvavio.android.app.model.Result
import com.lantabex.android.xiyou.teacher.ResultCallback
import com.lantabex.android.xiyou.teacher.Upload
import com.jalsatix.android.bindTextView

class ScoreAuditCallback internal constructor(private val scores: List<StudentTaskResponse.StudentAttach>, private val activity: StopedTaskActivity, private val data: StudentTaskResponse) : ResultCallback<Approve>() {
    override fun onResponse(result: Result<Approve>?) {
        result?.data?.apply {
            val auditStatus = this.auditStatus
            result.data?.score?.toInt().toString().bindTextView(
                activity.findViewById<EditText>(R.id.score_edit)
            )
            // Only status 2 stores the apply id on the activity; other statuses keep whatever
            // value it already had.
            if (auditStatus == 2) {
                activity.scoreApproveId = this.applyId.toLong()
            }
            when (auditStatus) {
                0,1 -> {
                    activity.findViewById<EditText>(R.id.score_edit).isEnabled =
                        false
                    // scores must hold at least one group because index 0 is read; the list is
                    // cleared before refilling so repeated responses don't duplicate entries.
                    if (scores[0].value.isNotEmpty()) {
                        //成绩单
                        activity.uploadScores.clear()
                        for (resource in scores[0].value) {
                            activity.uploadScores.add(UploadImg().apply {
                                editAble = false
                                uploadInfo = Upload(resource.resPath, resource.id)
                            })
                        }
                        activity.findViewById<TextView>(R.id.upload_scores).visibility = View.INVISIBLE
                        activity.adapterScores.setNewData(activity.uploadScores)
                    }
                }
                2,3 -> {
                    //成绩单
                    if (scores[0].value.isNotEmpty()) {
                        activity.uploadScores.clear()
                        for (resource in scores[0].value) {
                            // Unlike the 0/1 branch, editAble is not set here, so entries keep
                            // UploadImg's default value.
                            activity.uploadScores.add(UploadImg().apply {
                                uploadInfo = Upload(resource.resPath, resource.id)
                            })
                        }
                        activity.findViewById<TextView>(R.id.upload_scores).visibility = View.VISIBLE
                        activity.adapterScores.setNewData(activity.uploadScores)
                    }
                }
            }
        }
    }

    override fun onFailure(code: Int, msg: String) {
        ToastUtils.showShort(msg)
    }
}
