/*
 * Carries an essay plus a flag defaulting to false.
 */
package com.lantabex.android.xiyou.student

import com.lantabex.android.xiyou.teacher.Essay

class CommentEvent(val item: Essay, val fromeDetail: Boolean=false)
