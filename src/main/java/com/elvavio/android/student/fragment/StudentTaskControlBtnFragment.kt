package com.elvavio.android.student.fragment

/**
 * Argument key under which the task detail is passed to the fragment.
 */
const val KEY_TASK_DETAIL = "KEY_TASK_DETAIL"
