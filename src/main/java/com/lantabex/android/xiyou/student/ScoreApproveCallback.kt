/*
 * Applies the approval state of a score submission to OngoingTaskActivity. It writes the returned
 * score into score_edit and rebuilds uploadScores from the first StudentAttach in scores. Statuses
 * 0 and 1 lock the field and hide upload_scores, while 2 and 3 unlock the field and show it. With
 * no result or data, the field is only enabled, and a failure just shows the message.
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

class ScoreApproveCallback(
    private val scores: List<StudentTaskResponse.StudentAttach>,
    private val activity: OngoingTaskActivity,
    private val data: StudentTaskResponse
) : ResultCallback<Approve>() {
    override fun onResponse(result: Result<Approve>?) {
        if (result != null && result.data != null) {
            val status = result.data!!.auditStatus
            // The score goes through toInt and then toString, so a null score puts the text "null"
            // in the field.
            bindTextView(result.data?.score?.toInt().toString(), activity.findViewById<EditText>(R.id.score_edit))
            if (status == 2) {
                // Only status 2 stores applyId, and any other status leaves an earlier
                // scoreApproveId unchanged.
                activity.scoreApproveId = result.data!!.applyId.toLong()
            }
            // Any status other than 0 to 3 leaves the field, the images and upload_scores as they
            // were.
            when (status) {
                0, 1 -> {
                    activity.findViewById<EditText>(R.id.score_edit).isEnabled = false
                    // scores needs at least one element. When scores[0].value is empty,
                    // uploadScores and the adapter keep their earlier contents.
                    if (scores[0].value.isNotEmpty()) {
                        activity.uploadScores.clear()
                        for (value in scores[0].value) {
                            val tempImg = UploadImg()
                            // Each restored image is marked not editable, to match the disabled
                            // score field.
                            tempImg.editAble = false
                            tempImg.uploadInfo = Upload(value.resPath, value.id)
                            activity.uploadScores.add(tempImg)
                        }
                        activity.findViewById<TextView>(R.id.upload_scores).visibility = View.INVISIBLE
                        activity.adapterScores.setNewData(activity.uploadScores)
                    }
                }
                2, 3 -> {
                    activity.findViewById<EditText>(R.id.score_edit).isEnabled = true
                    if (scores[0].value.isNotEmpty()) {
                        activity.uploadScores.clear()
                        for (value in scores[0].value) {
                            val tempImg = UploadImg()
                            // editAble is left at UploadImg's default here, unlike the locked
                            // branch above.
                            tempImg.uploadInfo = Upload(value.resPath, value.id)
                            activity.uploadScores.add(tempImg)
                        }
                        activity.findViewById<TextView>(R.id.upload_scores).visibility = View.VISIBLE
                        activity.adapterScores.setNewData(activity.uploadScores)
                    }
                }
            }
        } else {
            activity.findViewById<EditText>(R.id.score_edit).isEnabled = true
        }
    }

    override fun onFailure(code: Int, msg: String) {
        ToastUtils.showShort(msg)
    }
}
