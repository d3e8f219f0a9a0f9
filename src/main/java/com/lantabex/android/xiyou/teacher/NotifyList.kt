/*
 * Holds a list of comments; commentVOS is null until assigned.
 */
package com.lantabex.android.xiyou.teacher

class NotifyList {
    var commentVOS: ArrayList<Comment>? = null
}
