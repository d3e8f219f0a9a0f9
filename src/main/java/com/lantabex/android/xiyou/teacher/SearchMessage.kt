/*
 * Holds a serializable search result: user names, icons and id, a count and a Msg.
 */
package com.lantabex.android.xiyou.teacher

import java.io.Serializable

class SearchMessage(
    val withUsername: String,
    val withUserIcon: String,
    val withUserId: String,
    val fromUsername: String,
    val fromUserIcon: String,
    val count: Int,
    val msg: Msg
) : Serializable {

}
