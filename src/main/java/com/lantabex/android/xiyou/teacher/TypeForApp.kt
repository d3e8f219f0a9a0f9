package com.lantabex.android.xiyou.teacher

/**
 * A row of the statistics by type: its count (typeNum) and the largest count of all rows (max),
 * which scales its bar.
 */
class TypeForApp {
    var typeNum: Long = 0
    var max: Long = 0
}
