package com.lantabex.android.xiyou.teacher

import java.io.Serializable

/**
 * A teacher to pick (e.g. the next approver).
 */
class Teacher : Serializable {
    var id: String? = null
    var realName: String? = null
    var userName: String? = null
}
