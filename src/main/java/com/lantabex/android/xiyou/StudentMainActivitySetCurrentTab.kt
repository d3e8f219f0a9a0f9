/*
 * Tab indexes for the student and teacher main screens, and the event that selects one.
 */
package com.lantabex.android.xiyou

const val TAB_HOME = 0
const val TAB_JOB = 1
const val TAB_TASK = 2
const val TAB_MESSAGE = 3
const val TAB_MINE = 4

const val TEACHER_TAB_HOME = 0
const val TEACHER_TAB_TASK = 1
const val TEACHER_TAB_MINE = 2

class StudentMainActivitySetCurrentTab(val index: Int)
