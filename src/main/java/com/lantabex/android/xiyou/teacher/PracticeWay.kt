package com.lantabex.android.xiyou.teacher

import java.io.Serializable

/**
 * A way of doing the practice (a mode a task group can use).
 */
class PracticeWay : Serializable {
    var id: Int = 0
    var name: String? = null
}
