/*
 * Holds the extras key shared by the activity's start helper and onCreate.
 */
package com.lantabex.android.xiyou.student

const val KEY_MANUAL = "KEY_MANUAL"
