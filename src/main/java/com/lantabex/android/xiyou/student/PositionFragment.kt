package com.lantabex.android.xiyou.student

/**
 * Key under which the job source value is passed between screens.
 */
const val KEY_JOB_SOURCE = "KEY_JOB_SOURCE"
