/*
 * Handles the score submit click: it checks that the score field holds an integer from 0 to 100,
 * joins the ids of uploaded score images into a comma list, and sends them as a SCORE attachment
 * for the task. A progress bar shows while the request runs, and the callback gets the score, the
 * ids and the clicked view.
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

internal class ScoreSubmitListener(val activity: StopedTaskActivity, val data: StudentTaskResponse) : View.OnClickListener {
    override fun onClick(view: View) {

        val scoreEdit = activity.findViewById<EditText>(R.id.score_edit)

        // Empty or non-numeric input gives null, so the let block is skipped and the range toast
        // at the end shows.
        scoreEdit.text!!.toString().toIntOrNull()?.let {

            if (it in 0..100) {

                var ids = ""
                for (img in activity.uploadScores) {
                    if (img.uploadInfo != null) {
                        ids += "${img.uploadInfo!!.id},"
                    }
                }
                if (ids.isTrimEmpty()) {
                    ToastUtils.showShort("请上传之后再提交")
                    return
                }
                // Drops the trailing comma, for example "5,9," becomes "5,9".
                ids = ids.substring(0, ids.length - 1)

                ProgressBarUtil.show(activity)
                Si.getInstance().service.uploadAttaches(
                        UploadAttachesRequest(
                                data.detail.id,
                                arrayListOf(UploadAttachesRequest.UploadResource("SCORE", ids))
                        )
                ).enqueue(ScoreSubmitCallback(this, it, ids, view))
                // Returning here keeps the range toast below from showing after a valid submit.
                return
            }
        }
        ToastUtils.showShort("请输入0~100的成绩")
    }
}
