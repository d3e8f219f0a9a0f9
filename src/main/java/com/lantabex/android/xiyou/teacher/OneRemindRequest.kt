/*
 * Holds one reminder's task, student and owner; Java callers may omit owner, which defaults to
 * null.
 */
package com.lantabex.android.xiyou.teacher

internal class OneRemindRequest @JvmOverloads constructor(var taskName: String?, var studentId: String?, var taskId: Long?, val owner: Int? = null) {
    @JvmField
    val sendWays = ArrayList<String>()
}
