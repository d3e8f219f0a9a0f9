/*
 * Validation comes first, then a chain of two calls. This listener sends the attachments, and
 * ScoreSubmitClickCallback saves the score afterwards, using this listener, the parsed score, the
 * id holder and the clicked view. The progress bar shown here is closed by that callback.
 */
package com.lantabex.android.xiyou.student

import android.view.View
import android.widget.EditText
import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.teacher.ProgressBarUtil
import com.lantabex.android.xiyou.teacher.UploadAttachesRequest
import com.jalsatix.android.Si
import com.jalsatix.android.isTrimEmpty
import kotlin.jvm.internal.Ref

/**
 * Score submit button of OngoingTaskActivity: checks the 0-100 score and the uploaded score
 * sheets, sends the sheets under SCORE, then ScoreSubmitClickCallback saves the score.
 */
class ScoreSubmitClickListener(val activity: OngoingTaskActivity, val data: StudentTaskResponse) : View.OnClickListener {
    override fun onClick(view: View) {
        // toIntOrNull gives null for text such as "", "abc" or "85.5", and all of these lead to
        // the toast. Values such as 101 or -1 fail the range check.
        val score = activity.findViewById<EditText>(R.id.score_edit).text.toString().toIntOrNull()
        if (score == null || score !in 0..100) {
            ToastUtils.showShort("请输入0~100的成绩")
            return
        }
        val ids = Ref.ObjectRef<String>()
        // Only images with uploadInfo count. For example, ids 12 and 15 give "12,15", and no
        // uploaded images give an empty string, which stops the submit.
        ids.element = activity.uploadScores.filter { it.uploadInfo != null }.joinToString(",") { "${it.uploadInfo!!.id}" }
        if (ids.element.isTrimEmpty()) {
            ToastUtils.showShort("请上传之后再提交")
            return
        }
        ProgressBarUtil.show(activity)
        Si.getInstance().service.uploadAttaches(
            UploadAttachesRequest(data.detail.id, arrayListOf(UploadAttachesRequest.UploadResource("SCORE", ids.element)))
        ).enqueue(ScoreSubmitClickCallback(this, score, ids, view))
    }
}
