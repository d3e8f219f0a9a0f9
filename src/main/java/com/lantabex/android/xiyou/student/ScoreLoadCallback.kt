/*
 * Fills the student's score section from the score approval record. It shows the score, keeps the
 * approval id for status 2, and rebuilds uploadScores from the first entry of scores, locked or
 * editable depending on the audit status.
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

class ScoreLoadCallback(private val scores: List<StudentTaskResponse.StudentAttach>, private val activity: FinishedTaskActivity, private val data: StudentTaskResponse) : ResultCallback<Approve>() {
    override fun onResponse(result: Result<Approve>?) {
        if (result?.data != null) {
            val auditStatus = result!!.data!!.auditStatus

            val score = result.data?.score
            score?.toInt().toString().bindTextView(activity.findViewById<EditText>(R.id.score_edit))
            // Only status 2 stores applyId. ScoreSubmitCallback then calls editScore with it;
            // while the id stays null, it calls addScore instead.
            if (auditStatus == 2) {
                activity.scoreApproveId = result.data!!.applyId.toLong()
            }

            // statuses 0 and 1 lock the score for editing, 2 and 3 unlock it
            when (auditStatus) {
                // Statuses outside 0 to 3 match no branch, so they leave the field and the
                // attachments unchanged.
                0, 1 -> {
                    activity.findViewById<EditText>(R.id.score_edit).isEnabled = false
                    // scores must hold at least one entry or scores[0] throws. An empty attachment
                    // list leaves the current uploadScores in place.
                    if (!scores[0].value.isEmpty()) {
                        // Clearing first keeps repeated loads from adding the same attachments
                        // twice.
                        activity.uploadScores.clear()
                        for (resource in scores[0].value) {
                            val img = UploadImg()
                            img.editAble = false
                            img.uploadInfo = Upload(resource.resPath, resource.id)
                            activity.uploadScores.add(img)
                        }
                        activity.findViewById<TextView>(R.id.upload_scores).visibility = View.INVISIBLE
                        activity.adapterScores.setNewData(activity.uploadScores)
                    }
                }
                2, 3 -> {
                    // These images keep UploadImg's default editAble, and the upload_scores view
                    // becomes visible.
                    activity.findViewById<EditText>(R.id.score_edit).isEnabled = true

                    if (!scores[0].value.isEmpty()) {
                        activity.uploadScores.clear()
                        for (resource in scores[0].value) {
                            val img = UploadImg()
                            img.uploadInfo = Upload(resource.resPath, resource.id)
                            activity.uploadScores.add(img)
                        }
                        activity.findViewById<TextView>(R.id.upload_scores).visibility = View.VISIBLE
                        activity.adapterScores.setNewData(activity.uploadScores)
                    }
                }

            }
        } else {
            // With no approval data the score field is enabled and the attachments are left
            // untouched.
            activity.findViewById<EditText>(R.id.score_edit).isEnabled = true
        }
    }

    override fun onFailure(code: Int, msg: String) {
        // A failed load only shows the message, so the score field keeps its current enabled
        // state.
        ToastUtils.showShort(msg)
    }
}
