package com.lantabex.android.xiyou.student

/**
 * Declares an empty marker class with no fields or behavior.
 */
class SignInEvent
