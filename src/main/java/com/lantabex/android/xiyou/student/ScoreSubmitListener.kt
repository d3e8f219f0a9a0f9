/*
 * Checks the entered score and the uploaded score attachments, then submits them. The score must
 * be an integer from 0 to 100, and the ids of uploads that have uploadInfo are joined with commas.
 * A progress bar is shown and the request is enqueued with a ScoreSubmitCallback, which gets this
 * listener, the score, the id string and the clicked view.
 */
package com.lantabex.android.xiyou.student

import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.teacher.ProgressBarUtil
import com.lantabex.android.xiyou.teacher.UploadAttachesRequest
import com.jalsatix.android.Si
import com.jalsatix.android.isTrimEmpty

class ScoreSubmitListener(private val activity: FinishedTaskActivity, private val data: StudentTaskResponse) : android.view.View.OnClickListener {
    override fun onClick(v: android.view.View?) {
        if (v == null) return
        val scoreEdit = activity.findViewById<android.widget.EditText>(R.id.score_edit)
        // Blank or non-numeric text gives null, which fails the range check below.
        val score = scoreEdit.text.toString().toIntOrNull()
        if (score == null || score < 0 || score > 100) {
            ToastUtils.showShort("请输入0~100的成绩")
            return
        }

        var attachIds = ""
        activity.uploadScores.forEach {
            if (it.uploadInfo != null) {
                attachIds += it.uploadInfo!!.id.toString() + ","
            }
        }
        // This is empty when no entry has uploadInfo; otherwise ids 5 and 9 give "5,9,", which is
        // trimmed to "5,9".
        if (attachIds.isTrimEmpty()) {
            ToastUtils.showShort("请上传之后再提交")
            return
        }
        // drop the trailing comma
        attachIds = attachIds.substring(0, attachIds.length - 1)

        ProgressBarUtil.show(activity.mThis)

        Si.instance.service.uploadAttaches(
                UploadAttachesRequest(
                        data.detail.id,
                        arrayListOf(UploadAttachesRequest.UploadResource("SCORE", attachIds))
                )
        ).enqueue(ScoreSubmitCallback(this, score, attachIds, v))
    }

}
