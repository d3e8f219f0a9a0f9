/*
 * Holds a titled task entry; shiJuan, protocol and videos start null, and id defaults to -1.
 */
package com.elvavio.android.student.model

class Aqjy(
    val id: Long = -1,
    val title: String,
    val taskName: String,
    var expand:Boolean = false,
    var shiJuan: ShiJuan? = null,
    var protocol: Protocol? = null,
    var videos:ArrayList<Video>? = null,
    var needRefresh: Boolean = false
)
