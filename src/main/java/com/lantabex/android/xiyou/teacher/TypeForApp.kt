package com.lantabex.android.xiyou.teacher

/**
 * A row of the statistics by type: its name (typeName), its count (typeNum) and the largest count
 * of all rows (max), which TypeForAppCallback sets on every row; the rows show name and count.
 */
class TypeForApp {
    var typeName: String? = null
    var typeNum: Long = 0
    var max: Long = 0
}
