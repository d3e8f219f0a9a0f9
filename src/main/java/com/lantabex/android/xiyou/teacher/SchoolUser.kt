/*
 * Describes a selectable user, mapping realName to name and employeeId to no; always reports item
 * type 1, unlike SchoolNode's 0.
 */
package com.lantabex.android.xiyou.teacher

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class SchoolUser(
    @SerializedName(value = "realName")
    val name: String,
    @SerializedName(value = "employeeId")
    val no: String,
    val userId: String,
    var selected: Boolean = false
) : MultiItemEntity, Serializable {
    override fun getItemType(): Int {
        return 1
    }
}
