package com.lantabex.android.xiyou.teacher

import java.io.Serializable

/**
 * A student as listed in a task, a group or a picker; isSelect marks the picked ones.
 */
class Student : Serializable {
    var studentId: String? = null
    var studentName: String? = null
    var studentNum: String? = null
    var taskName: String? = null
    var taskId: Long? = null
    var sid: String? = null
    var nodeTitle: String? = null
    var realName: String? = null
    var icon: String? = null
    var isSelect: Boolean = false
    var userId: String? = null
    var groupName: String? = null
    var nodePaths: String? = null
}
