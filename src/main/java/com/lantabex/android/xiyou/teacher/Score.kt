package com.lantabex.android.xiyou.teacher

import java.io.Serializable

/**
 * A student's score record for a task (one version of it): the total and, per scoring role, the
 * role scores (0 to 100; way 1 is marks, other ways stars).
 */
class Score : Serializable {
    var taskId: Long = 0
    var studentId: Long? = null
    var score: Float? = null
    var roleScore: ArrayList<Role>? = null
    var version: Int? = null
    var way: Int? = null
    var realName: String? = null
    var nodeTitle: String? = null
    var studentNum: String? = null
    var icon: String? = null

    /**
     * The version, under the name the newer teacher screens read it by.
     */
    val version_2: Int?
        get() = version

    /**
     * The score one role (e.g. the school or the company tutor) gave, null while unscored;
     * needScore tells whether the current user is to score it.
     */
    class Role : Serializable {
        var roleId: Long? = null
        var roleName: String? = null
        var score: Float? = null
        var way: Int? = null
        var needScore: Boolean = false
    }
}
