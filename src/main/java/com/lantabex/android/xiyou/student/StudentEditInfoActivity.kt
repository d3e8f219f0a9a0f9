package com.lantabex.android.xiyou.student

/**
 * These are intent extra keys shared by callers and the receiving screen, so both sides must use
 * the same strings.
 */
const val KEY_INFO = "KEY_INFO"
const val KEY_EMPTYABLE = "KEY_EMPTYABLE"
const val KEY_LIMIT = "KEY_LIMIT"
