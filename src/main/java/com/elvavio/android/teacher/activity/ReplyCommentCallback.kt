/*
 * Handles the answer to posting a reply to an existing comment. On success it builds a local
 * Comment from the returned ids, the current user's profile and the reply text, and appends it to
 * the list. It then takes the input out of reply mode, raises the essay's comment count and posts
 * the essay over EventBus. The text is read back from the review field, not kept from the request,
 * so the field must still hold it when the response arrives. On failure it only shows the message
 * and dismisses the progress bar.
 */
package com.elvavio.android.teacher.activity

import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.student.CommentEvent
import com.lantabex.android.xiyou.teacher.Comment
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import android.widget.EditText
import android.widget.TextView
import org.greenrobot.eventbus.EventBus

class ReplyCommentCallback internal constructor(private val replyTarget: Comment, private val owner: SendClick) : ResultCallback<Comment?>() {
    override fun onResponse(result: Result<Comment?>) {
        val activity = owner.owner.activity
        ProgressBarHelper.dismiss(activity::mThis.get())
        KeyboardUtils.hideSoftInput(activity::mThis.get())
        val comment = Comment()
        comment.commentId = result.data?.commentId
        comment.commentRefId = result.data?.commentRefId
        comment.refId = result.data?.refId
        // The time comes from the device clock, not from the response.
        comment.commentTime = System.currentTimeMillis()
        comment.content = activity.findViewById<EditText>(R.id.review).text.toString()
        comment.icon = owner.userResult.data?.icon
        comment.realName = owner.userResult.data?.name
        comment.nickName = owner.userResult.data?.nickName
        // Names the comment being answered, preferring its nickname; CommentAdapter shows this
        // name as the reply target.
        comment.linkCommentUserName = replyTarget.nickName ?: replyTarget.realName
        owner.owner.adapter.addData(comment)
        activity.findViewById<EditText>(R.id.review).setText("")
        activity.reply = false
        activity.replyData = null
        activity.findViewById<EditText>(R.id.review).hint = "说点啥"
        // A null count becomes 1, and any other count goes up by one, e.g. 4 becomes 5.
        owner.owner.item.commentCount = owner.owner.item.commentCount?.inc() ?: 1
        EventBus.getDefault().post(CommentEvent(owner.owner.item))
        // Shows the item's stored count, which now includes this reply.
        activity.findViewById<TextView>(R.id.comment_count).text = owner.owner.item.commentCount.toString()
    }

    override fun onFailure(code: Int, msg: String) {
        ToastUtils.showShort(msg)
        ProgressBarHelper.dismiss(owner.owner.activity::mThis.get())
    }
}
