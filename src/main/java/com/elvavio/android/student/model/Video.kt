/*
 * A serializable video entry whose equality and hash use only attachId. Videos sharing an
 * attachment count as one in sets and lookups.
 */
package com.elvavio.android.student.model

import java.io.Serializable

class Video(
    val applyId:Long, val attachId: String?, val url: String, var status: Int, val title: String,
    val duration: String, val icon: String, var isPlayering: Boolean = false,var selected:Boolean = false
) : Serializable {

    override fun equals(other: Any?): Boolean {
        // Status, title and the playing and selected flags are ignored, and two videos with null
        // attachId compare equal.
        return other is Video && other.attachId == this.attachId
    }

    override fun hashCode(): Int {
        // A null attachId hashes to 0, consistent with null-id videos being equal.
        return attachId?.hashCode() ?: 0
    }
}
