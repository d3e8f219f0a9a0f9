/*
 * Holds the incoming task messages and an optional comment.
 */
package com.lantabex.android.xiyou.teacher

import com.lantabex.android.xiyou.student.TaskMessage

class TaskMessageResponse(
        val incomingMessageVOList: ArrayList<TaskMessage>,
        val CommentVO: Comment? = null)
