/*
 * Serializable record of one task message with sender, times, read state and an attached resource;
 * only readStatus can change after construction.
 */
package com.lantabex.android.xiyou.student

import java.io.Serializable

class TaskMessage(
    val id: Long,
    val title: String?,
    val content: String?,
    val contentType: String?,
    val createTime: Long,
    var readStatus: Int,
    val sender: String? = null,
    val status: Int,
    val avatar: String?,
    val senderName: String?,
    val msgStatus: Int?,
    val me: Boolean?,
    val receiveTime: Long?,
    val groupId: String?,
    val resId: String?,
    val resName: String?,
    val resPath: String?
) : Serializable
