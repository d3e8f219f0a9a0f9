/*
 * Click action for the send button. It posts the review field's text either as a top-level comment
 * or, in reply mode, as a reply. Blank or whitespace-only text is refused with a toast before any
 * request is made. Replies are answered by ReplyCommentCallback and top-level comments by the
 * inline callback below; each appends the comment, clears the field and updates the count. The
 * progress bar is shown before either request and dismissed in both callbacks.
 */
package com.elvavio.android.teacher.activity

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.student.CommentEvent
import com.lantabex.android.xiyou.teacher.Comment
import com.lantabex.android.xiyou.teacher.User
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import org.greenrobot.eventbus.EventBus

internal class SendClick(val owner: SendButtonCallback, val userResult: Result<User>) : (View) -> Unit {
    override fun invoke(p1: View) {
        if (StringUtils.isTrimEmpty(owner.activity.findViewById<EditText>(R.id.review).text.toString())) {
            ToastUtils.showShort("请输入评论内容!")
            return
        }
        ProgressBarHelper.show(owner.activity::mThis.get())
        if (owner.activity.reply) {
            // When reply is true but replyData is null, no request is sent and the progress bar
            // shown above stays up.
            owner.activity.replyData?.let {
                // Keeps every reply under a top-level comment. Answering top-level comment 42
                // (commentRefId -1) gives parent 42, and answering a reply whose commentRefId is
                // 42 also gives 42.
                val parent = if (it.commentRefId != -1) it.commentRefId
                else it.commentId

                // studentId!! throws if the essay has no student id; the same holds on the
                // top-level path.
                Si.service.comment(owner.item.pluginKey, owner.item.id, owner.activity.replyData?.commentId, owner.activity.findViewById<EditText>(R.id.review).text.toString(), owner.item.studentId!!, parent)
                        .enqueue(ReplyCommentCallback(it, this))
            }
        } else {
            // Passing -1 for both the answered comment id and the parent makes a top-level
            // comment, matching the commentRefId == -1 test above.
            Si.service.comment(owner.item.pluginKey, owner.item.id, -1, owner.activity.findViewById<EditText>(R.id.review).text.toString(), owner.item.studentId!!, -1).enqueue(object : ResultCallback<Comment?>() {
                override fun onResponse(result: Result<Comment?>) {
                    ProgressBarHelper.dismiss(owner.activity::mThis.get())
                    KeyboardUtils.hideSoftInput(owner.activity::mThis.get())
                    val comment = Comment()
                    comment.commentId = result.data?.commentId
                    comment.commentRefId = result.data?.commentRefId
                    comment.refId = result.data?.refId
                    comment.commentTime = System.currentTimeMillis()
                    comment.content = owner.activity.findViewById<EditText>(R.id.review).text.toString()
                    comment.icon = userResult.data?.icon
                    comment.realName = userResult.data?.name
                    comment.nickName = userResult.data?.nickName
                    owner.adapter.addData(comment)
                    owner.activity.findViewById<EditText>(R.id.review).setText("")
                    EventBus.getDefault().post(CommentEvent(owner.item))
                    // Unlike the reply path, the CommentEvent here is posted before the count is
                    // raised.
                    owner.item.commentCount = owner.item.commentCount?.inc() ?: 1
                    owner.activity.findViewById<TextView>(R.id.comment_count).text = owner.item.commentCount.toString()
                }

                override fun onFailure(code: Int, msg: String) {
                    ToastUtils.showShort(msg)
                    ProgressBarHelper.dismiss(owner.activity::mThis.get())
                }
            })
        }
    }
}
