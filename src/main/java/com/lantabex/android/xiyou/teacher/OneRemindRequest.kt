package com.lantabex.android.xiyou.teacher

internal class OneRemindRequest(var taskName: String?, var studentId: String?, var taskId: Long?, val owner: Int?) {
    /**
     * Starts empty; callers add each way the reminder is sent.
     */
    val sendWays = ArrayList<String>()
}
