/*
 * Carries a possibly null keyword, posted on EventBus when a history chip is tapped.
 */
package com.lantabex.android.xiyou.student

class SearchEvent(val item: String?)
