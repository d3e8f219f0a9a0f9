/*
 * Extends Comment with nullable title and picture-URL fields for two kinds of items.
 */
package com.lantabex.android.xiyou.student

import com.lantabex.android.xiyou.teacher.Comment

class CommentAndLike(
    val sTitle: String?,
    val sPicUrls: String?,
    val jTitle: String?,
    val jPicUrls: String?
) : Comment()
