package com.elvavio.android.student.activity

/**
 * Intent extra keys shared by callers and the essay detail screen.
 */
const val KEY_ESSAY = "KEY_ESSAY"

const val KEY_PERFORM_COMMENT = "KEY_PERFORM_COMMENT"

const val KEY_HIDE_TAGS_AND_COMMENT = "KEY_HIDE_TAGS_AND_COMMENT"
