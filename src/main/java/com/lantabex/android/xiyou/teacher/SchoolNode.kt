/*
 * Describes a tree node for Gson, mapping label to name and children to nodes, with its users;
 * always reports item type 0.
 */
package com.lantabex.android.xiyou.teacher

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class SchoolNode(
    @SerializedName(value = "label")
    val name: String,
    val id: Long,
    var users: List<SchoolUser>?,
    @SerializedName(value = "children")
    val nodes: List<SchoolNode>?
) : MultiItemEntity, Serializable {
    override fun getItemType(): Int {
        return 0
    }
}
