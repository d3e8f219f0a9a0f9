/*
 * A serializable pair of message content and a Long timestamp.
 */
package com.lantabex.android.xiyou.teacher

import java.io.Serializable

class Msg(val content: String, val msgTime: Long) : Serializable
