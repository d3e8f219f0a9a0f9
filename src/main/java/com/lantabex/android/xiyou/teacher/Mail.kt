package com.lantabex.android.xiyou.teacher

import java.io.Serializable

/**
 * A message between users, sent (state 1) or kept as a draft (state 0): title, content,
 * receivers, an attachment (resId, with resName and resPath as the server gives them) and the
 * group it replies in. createTime is in milliseconds, as text.
 */
class Mail(
    var title: String?,
    var content: String?,
    var receivers: ArrayList<Receiver>?,
    var id: Int?,
    var resId: String?,
    var state: Int,
    var groupId: String?
) : Serializable {
    var createTime: String? = null
    var resName: String? = null
    var resPath: String? = null
    var sender: String? = null
    var senderName: String? = null
    var msgStatus: String? = null
    var isChecked: Boolean = false

    class Receiver(var userId: String?, var realName: String?, var studentId: String?) : Serializable {
        var sid: String? = null
        var nodePaths: String? = null
    }

    companion object {
        /**
         * Whether the edited mail differs from the original in title, content, attachment or
         * receivers (compared by user id, in order).
         */
        fun isModify(original: Mail, edited: Mail): Boolean {
            if (original.title.orEmpty() != edited.title.orEmpty()) return true
            if (original.content.orEmpty() != edited.content.orEmpty()) return true
            if (original.resId.orEmpty() != edited.resId.orEmpty()) return true
            val before = original.receivers.orEmpty().map { it.userId }
            val after = edited.receivers.orEmpty().map { it.userId }
            return before != after
        }
    }
}
