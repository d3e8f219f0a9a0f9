/*
 * Holds one contact-list entry and reports its view type to a multi-type list adapter.
 */
package com.lantabex.android.xiyou.teacher

import com.chad.library.adapter.base.entity.MultiItemEntity

class ContactNode(
        val id: String,
        val name: String,
        val icon: String?,
        val type: String,
        val relation: Relation?) : MultiItemEntity {

    companion object {
        const val TYPE_TEACHER = "teacher"
        const val TYPE_STUDENT = "student"
        const val TYPE_NODE = "node"
        const val TYPE_TASK = "task"
    }

    /**
     * Node and task entries share view type 0, and teacher, student or any unknown type string
     * falls to 2.
     */
    override fun getItemType(): Int =
            when (type) {
                TYPE_NODE, TYPE_TASK -> 0
                else -> 2
            }

    inner class Relation {
        var block: Int = 0
        var friend: Int = 0
    }
}
