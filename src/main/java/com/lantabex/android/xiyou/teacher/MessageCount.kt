/*
 * Holds four mutable counts, one per category, all set at construction.
 */
package com.lantabex.android.xiyou.teacher

class MessageCount(
    var taskCount: Int,
    var interactCount: Int,
    var approvalCount: Int,
    var surveyCount: Int
)
