/*
 * Declares an internal class with no members, so its instances carry no data.
 */
package com.lantabex.android.xiyou.teacher

internal class OnReview
