/*
 * Event carrying a like value together with the Essay it concerns.
 */
package com.lantabex.android.xiyou.student

import com.lantabex.android.xiyou.teacher.Essay

class LikeEvent(val like: Int, val item: Essay)
