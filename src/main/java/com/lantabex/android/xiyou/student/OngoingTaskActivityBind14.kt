/*
 * Handles the score submit click. It checks the typed score, joins the ids of the uploaded score
 * files and registers them as a SCORE attachment on the task. It then either adds or edits the
 * score record, depending on whether the activity holds a scoreApproveId. On success the input and
 * file list are locked; every failure shows the server message and dismisses the progress bar.
 */
package com.lantabex.android.xiyou.student

import android.view.View
import android.widget.EditText
import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.teacher.ProgressBarUtil
import com.elvavio.android.app.model.Result
import com.lantabex.android.xiyou.teacher.ResultCallback
import com.lantabex.android.xiyou.teacher.UploadAttachesRequest
import com.jalsatix.android.Si
import com.jalsatix.android.isTrimEmpty
import org.jetbrains.anko.find

class OngoingTaskActivityBind14(private val activity: OngoingTaskActivity, private val data: StudentTaskResponse) :  View.OnClickListener{
    override fun onClick(view: View?) {
        // Empty or non-numeric text gives null, so it is rejected along with numbers outside 0 to
        // 100 inclusive.
        val score = activity.find<EditText>(R.id.score_edit).text.toString().toIntOrNull()
        if (score == null || score < 0 || score > 100) {
            ToastUtils.showShort("请输入0~100的成绩")
            return
        }

        var scores = ""
        // Only items that carry uploadInfo are counted, and each id gets a trailing comma, so ids
        // 5 and 9 give "5,9,".
        activity.uploadScores.forEach { uploadFileItem ->
            if (uploadFileItem.uploadInfo != null) {
                scores += "${uploadFileItem.uploadInfo!!.id},"
            }
        }
        // Empty here means no item had uploadInfo, so no request is sent.
        if (scores.isTrimEmpty()) {
            ToastUtils.showShort("请上传之后再提交")
            return
        }
        // Drops the trailing comma, so "5,9," becomes "5,9". The string is known to be non-empty
        // here, so lastIndex is valid.
        scores = scores.substring(0, scores.lastIndex)
        // Each terminal callback below dismisses this. A successful upload leaves it showing until
        // the add or edit call returns.
        ProgressBarUtil.show(activity.mThis)
        Si.instance.service.uploadAttaches(UploadAttachesRequest(data.detail.id, arrayListOf(UploadAttachesRequest.UploadResource("SCORE", scores)))).enqueue(object : ResultCallback<Any>() {
            override fun onResponse(result: Result<Any>?) {
                // A null scoreApproveId takes the addScore path. Otherwise that id is passed to
                // editScore with the same score and file ids.
                if (activity.scoreApproveId == null) {
                    Si.instance.service.addScore(data.detail.id, score, scores).enqueue(object : ResultCallback<Any>() {
                        override fun onResponse(result: Result<Any>) {
                            // Hides the clicked submit view, disables the score field and marks
                            // every file item non-editable. The adapter then redraws so the list
                            // shows the locked state.
                            view!!.visibility = View.INVISIBLE
                            ToastUtils.showShort("提交成功")
                            ProgressBarUtil.dismiss(activity.mThis)
                            activity.find<EditText>(R.id.score_edit).isEnabled = false
                            activity.uploadScores.forEach { it ->
                                it.editAble = false
                            }
                            activity.adapterScores.notifyDataSetChanged()
                        }

                        override fun onFailure(code: Int, msg: String) {
                            ToastUtils.showShort(msg)
                            ProgressBarUtil.dismiss(activity.mThis)
                        }
                    })
                } else {
                    Si.instance.service.editScore(activity.scoreApproveId!!, data.detail.id, score, scores).enqueue(object : ResultCallback<Any>() {
                        override fun onResponse(result: Result<Any>) {
                            // Same lock-down as the add path.
                            view!!.visibility = View.INVISIBLE
                            ToastUtils.showShort("提交成功")
                            ProgressBarUtil.dismiss(activity.mThis)
                            activity.find<EditText>(R.id.score_edit).isEnabled = false
                            activity.uploadScores.forEach { it ->
                                it.editAble = false
                            }
                            activity.adapterScores.notifyDataSetChanged()
                        }

                        override fun onFailure(code: Int, msg: String) {
                            ToastUtils.showShort(msg)
                            ProgressBarUtil.dismiss(activity.mThis)
                        }
                    })
                }
            }

            override fun onFailure(code: Int, msg: String) {
                ToastUtils.showShort(msg)
                ProgressBarUtil.dismiss(activity.mThis)
            }
        })

    }

}
