/*
 * Describes one plugin entry with its key, name, total and unread counts; only isSelected can
 * change after construction.
 */
package com.elvavio.android.teacher.model

import java.io.Serializable

class PracticeManualType(

    /**
     *应用key
     */
    val pluginKey: String,
    /**
     *应用名称
     */
    val manualName: String,
    /**
     *总数量
     */
    val total: Long,
    /**
     *未读数量
     */
    val unreadCount: Long,
    /**
     *本页面自己扩展的属性，是否是选中的应用。
     */
    var isSelected: Boolean = false

):Serializable
