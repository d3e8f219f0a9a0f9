package com.lantabex.android.xiyou.teacher

import java.io.Serializable

/**
 * A node of the school's organisation tree (e.g. a college or a class); level is its depth in
 * the list that shows it.
 */
open class Node : Serializable {
    var id: String? = null
    var label: String? = null
    var level: Int = 0
}
