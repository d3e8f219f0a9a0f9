/*
 * A serializable safety agreement record that builds its page address from content.
 */
package com.elvavio.android.student.model

import com.jalsatix.android.Si

import java.io.Serializable

data class SecurityProtocol(
    val plugKey: String,
    val attachId: String,
    val content: String,
    val signed: Boolean = false
): Serializable {
    /**
     * Declared outside the constructor, so equals, hashCode and copy ignore it; it is -1 until
     * assigned.
     */
    var taskId: Long = -1
    val contentUrl: String
        get() = (Si.baseUrl + content + ".html").replace(Regex("(?<!:)//"), "/")
}
