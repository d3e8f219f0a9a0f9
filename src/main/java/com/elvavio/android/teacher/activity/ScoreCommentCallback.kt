/*
 * Handles the reply to the recommendation push that ScoreSubmitCallback enqueues: success goes to
 * that callback's commentSuccess, and failure hides the progress bar and shows the server message.
 */
package com.elvavio.android.teacher.activity

import com.blankj.utilcode.util.ToastUtils
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback

class ScoreCommentCallback(val parent: ScoreSubmitCallback) : ResultCallback<Int>() {
    override fun onResponse(result: Result<Int>) {
        parent.commentSuccess()
    }
    override fun onFailure(code: Int, msg: String) {
        // Five parent hops reach the same object whose mThis ScoreSubmitClick showed the progress
        // bar on.
        ProgressBarHelper.dismiss(parent.parent.parent.parent.parent.mThis)
        ToastUtils.showShort(msg)
    }
}
