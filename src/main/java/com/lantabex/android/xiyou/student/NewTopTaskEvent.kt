/*
 * Declares a class with no fields or members, so its instances differ only by identity.
 */
package com.lantabex.android.xiyou.student

class NewTopTaskEvent
