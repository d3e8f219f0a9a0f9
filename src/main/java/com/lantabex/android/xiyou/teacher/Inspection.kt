package com.lantabex.android.xiyou.teacher

import java.io.Serializable

/**
 * A spot check ("inspection") a teacher started for a task: its title, the way students answer
 * it, its state, the students checked and its time limit.
 */
class Inspection : Serializable {
    var id: Long = 0
    var taskId: Long = 0
    var taskName: String? = null
    var title: String? = null
    var checkWay: Int? = null
    var checkStatus: Int? = null
    var studentList: ArrayList<Student>? = null
    var signTime: Long? = null
    var createTime: Long = 0
    var timeout: Int? = null
}
