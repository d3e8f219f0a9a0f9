/*
 * Holds a node name with its summary count and its total; both counts start at zero.
 */
package com.lantabex.android.xiyou.teacher

class SummaryForApp {
    var nodeName: String? = null

    var summaryNums: Long = 0

    var totals: Long = 0
}
