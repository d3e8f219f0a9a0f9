/*
 * Holds one chat response's messages as a list of TaskMessage.
 */
package com.lantabex.android.xiyou.teacher

import com.lantabex.android.xiyou.student.TaskMessage

class ChatItemResponse (
        val messageContentVOS:ArrayList<TaskMessage>
)
