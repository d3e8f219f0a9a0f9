package com.lantabex.android.xiyou.teacher

/**
 * Whether the student home shows the practice entrance and the practice score.
 */
class ShowPracticeResponse {
    var showPractice: Boolean = false
    var showPracticeScore: Boolean = false
}
