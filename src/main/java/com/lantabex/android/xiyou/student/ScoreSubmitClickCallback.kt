/*
 * Submits a score once an earlier request succeeds, whatever that request returned. Every
 * ScoreSubmitClickListener sharing the same activity state (scoreApproveId, uploadScores,
 * adapterScores) routes through here. With no scoreApproveId it adds a new score, otherwise it
 * edits the record with that id. On success it hides the given view, locks the score field and
 * upload tiles, and redraws the grid. Any failure shows the server message and closes the progress
 * bar.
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
import kotlin.jvm.internal.Ref

/**
 * ids.element is read only when the first response arrives, so the value sent is whatever it holds
 * at that moment, not at construction.
 */
class ScoreSubmitClickCallback(val listener: ScoreSubmitClickListener, val score: Int?, val ids: Ref.ObjectRef<*>, val view: View) : ResultCallback<Any>(){
    override fun onResponse(result: Result<Any>?) {
        if (listener.activity.scoreApproveId == null) {
            Si.getInstance().service.addScore(listener.data.detail.id, score, ids.element as String).enqueue(object : ResultCallback<Any>() {
                override fun onResponse(result: Result<Any>) {

                    view.visibility = View.INVISIBLE
                    ToastUtils.showShort("提交成功")
                    ProgressBarUtil.dismiss(listener.activity.mThis)


                    // Locking after success keeps the submitted score and images fixed;
                    // notifyDataSetChanged redraws the tiles so they no longer show as removable.
                    listener.activity.findViewById<EditText>(R.id.score_edit).isEnabled = false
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
        } else {
            Si.getInstance().service.editScore(listener.activity.scoreApproveId!!, listener.data.detail.id, score, ids.element as String).enqueue(object : ResultCallback<Any>() {
                override fun onResponse(result: Result<Any>) {

                    view.visibility = View.INVISIBLE
                    ToastUtils.showShort("提交成功")
                    ProgressBarUtil.dismiss(listener.activity.mThis)

                    listener.activity.findViewById<EditText>(R.id.score_edit).isEnabled = false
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

    /**
     * A failed first request never reaches addScore or editScore, so nothing is submitted.
     */
    override fun onFailure(code: Int, msg: String) {
        ToastUtils.showShort(msg)
        ProgressBarUtil.dismiss(listener.activity.mThis)
    }
}
