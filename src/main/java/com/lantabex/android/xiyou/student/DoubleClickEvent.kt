package com.lantabex.android.xiyou.student

/**
 * Posted when the tab at index is tapped again while already selected.
 */
class DoubleClickEvent(val index: Int)
