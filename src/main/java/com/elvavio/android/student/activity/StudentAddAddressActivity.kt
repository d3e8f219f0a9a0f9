package com.elvavio.android.student.activity

/**
 * The key strings differ in style, so callers must use these constants rather than retyping the
 * literals.
 */
const val KEY_TASK_ID = "taskId"
const val KEY_TASK_GROUP_ID = "KEY_TASK_GROUP_ID"
