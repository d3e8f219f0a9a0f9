/*
 * Holds feedbackInfo data; FeedBackActivity fills its picker from feedbackType.
 */
package com.lantabex.android.xiyou.teacher

class Feedback {
    var qq: String? = null
    var feedbackType: Array<String>? = null
}
