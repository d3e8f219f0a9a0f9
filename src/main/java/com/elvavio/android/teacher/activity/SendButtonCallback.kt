/*
 * Wires the send button only after the current user's profile has loaded: on success SendClick
 * receives that result. On failure nothing is set, so the send button gets no action from here.
 */
package com.elvavio.android.teacher.activity

import android.widget.TextView
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.teacher.Essay
import com.lantabex.android.xiyou.teacher.User
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.student.util.onClick

class SendButtonCallback(val activity: TeacherEssayDetailActivity, val item: Essay, val adapter: TeacherEssayDetailActivity.CommentAdapter) : ResultCallback<User>() {
    override fun onResponse(userResult: Result<User>) {
        activity.findViewById<TextView>(R.id.send).onClick(action = SendClick(this, userResult))
    }

    override fun onFailure(code: Int, msg: String) {
    }
}
