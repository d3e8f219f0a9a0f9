package com.elvavio.android.teacher.activity

const val KEY_MODE = "KEY_MODE"
const val KEY_ESSAY = "KEY_ESSAY"
/**
 * These are the values stored under KEY_MODE; each mode needs a distinct number.
 */
const val MODE_SELETION: Int = 1
const val MODE_UNREVIEW: Int = 2
const val MODE_REVIEWED: Int = 3
const val KEY_HIDE_TAGS_AND_COMMENT = "KEY_HIDE_TAGS_AND_COMMENT"
const val KEY_PERFORM_COMMENT = "KEY_PERFORM_COMMENT"
