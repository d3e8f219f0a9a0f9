/*
 * Carries an account and a password as two read-only strings.
 */
package com.lantabex.android.xiyou.student

class AutoLoginEvent(val account: String, val password: String)
