package com.elvavio.android.student.activity

/**
 * Action codes, presumably passed under KEY_ACTION.
 */
const val ACTION_SIGN_IN=1
const val ACTION_LEAVE=2
const val ACTION_MANUAL=3
const val ACTION_CHANGE=4
const val KEY_ACTION="KEY_ACTION"
