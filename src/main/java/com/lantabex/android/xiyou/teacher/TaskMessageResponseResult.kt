/*
 * Wraps TaskMessageResponse in Result; list_2 returns its messages, or an empty list when data is
 * null.
 */
package com.lantabex.android.xiyou.teacher

import com.lantabex.android.xiyou.student.TaskMessage
import com.elvavio.android.app.model.Result

class TaskMessageResponseResult : Result<TaskMessageResponse>() {
    val list_2: ArrayList<TaskMessage>
        get() = data?.incomingMessageVOList ?: ArrayList()
}
