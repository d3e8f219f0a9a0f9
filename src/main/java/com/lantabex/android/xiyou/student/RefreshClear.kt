/*
 * Declares an empty marker class with no fields or behavior.
 */
package com.lantabex.android.xiyou.student

class RefreshClear
