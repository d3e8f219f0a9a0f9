/*
 * Runs the second step of a score submission. Once the first request answers, it sends either
 * addScore or editScore with the same score and ids, then locks the score form. The choice depends
 * on activity.scoreApproveId, which ScoreLoadCallback sets only for audit status 2.
 */
package com.lantabex.android.xiyou.student

import android.view.View
import android.widget.EditText
import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.teacher.ProgressBarUtil
import com.elvavio.android.app.model.Result
import com.lantabex.android.xiyou.teacher.ResultCallback
import com.jalsatix.android.Si

/**
 * score may be null and is passed on unchanged. ids is the attachment id string, and view is the
 * control hidden after success.
 */
class ScoreSubmitCallback internal constructor(private val listener: ScoreSubmitListener,
                                  private val score: Int?,
                                  private val ids: String,
                                  private val view: View) : ResultCallback<Any>() {
    override fun onResponse(result: Result<Any>?) {
        // A null approval id means no status-2 record was loaded, so a new score is added rather
        // than edited.
        if (listener.activity.scoreApproveId == null) {
            Si.getInstance().service
                .addScore(listener.data.detail.id, score, ids)
                .enqueue(object : ResultCallback<Any>() {
                    override fun onResponse(result: Result<Any>) {
                        // Success hides the view, closes the progress bar, and disables the score
                        // field and every attachment, leaving nothing to resubmit.
                        view.visibility = View.INVISIBLE
                        ToastUtils.showShort("提交成功")
                        ProgressBarUtil.dismiss(listener.activity.mThis)
                        listener.activity.findViewById<EditText>(R.id.score_edit).isEnabled =
                            false
                        for (img in listener.activity.uploadScores) {
                            img.editAble = false
                        }
                        listener.activity.adapterScores.notifyDataSetChanged()
                    }

                    // The outer response does not dismiss the progress bar, so every end of the
                    // chain, success or failure, must close it.
                    override fun onFailure(code: Int, msg: String) {
                        ToastUtils.showShort(msg)
                        ProgressBarUtil.dismiss(listener.activity.mThis)
                    }
                })
        } else {
            // Editing sends the stored approval id ahead of the task id, score and ids.
            Si.getInstance().service
                .editScore(
                    (listener.activity.scoreApproveId)!!,
                    listener.data.detail.id,
                    score,
                    ids
                )
                .enqueue(object : ResultCallback<Any>() {
                    override fun onResponse(result: Result<Any>) {
                        // These steps match the addScore branch, so a change to one needs the same
                        // change in the other.
                        view.visibility = View.INVISIBLE
                        ToastUtils.showShort("提交成功")
                        ProgressBarUtil.dismiss(listener.activity.mThis)
                        listener.activity.findViewById<EditText>(R.id.score_edit).isEnabled =
                            false
                        for (img in listener.activity.uploadScores) {
                            img.editAble = false
                        }
                        listener.activity.adapterScores.notifyDataSetChanged()
                    }

                    override fun onFailure(code: Int, msg: String) {
                        ToastUtils.showShort(msg)
                        ProgressBarUtil.dismiss(listener.activity.mThis)
                    }
                })
        }
    }

    override fun onFailure(code: Int, msg: String) {
        // When the first request fails, neither addScore nor editScore is sent.
        ToastUtils.showShort(msg)
        ProgressBarUtil.dismiss(listener.activity.mThis)
    }
}
