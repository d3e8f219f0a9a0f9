package com.elvavio.android.student.fragment

/**
 * Argument key whose value is read as a Protocol for the security protocol screen.
 */
const val KEY_SECURITY_PROTOCOL = "KEY_SECURITY_PROTOCOL"
