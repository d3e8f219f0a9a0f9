package com.lantabex.android.xiyou.teacher

/**
 * A row of the tutor statistics.
 */
class TutorForApp
