/*
 * Holds journal submission and correction counts as a list entry whose view type is always 2.
 */
package com.lantabex.android.xiyou.teacher

import com.chad.library.adapter.base.entity.MultiItemEntity

class JournalCountForApp : MultiItemEntity {
    var needSubmitNum: Long = 0
    var hasSubmitNum: Long = 0
    var hasCorrectNum: Long = 0
    var notCorrectNum: Long = 0
    var pushExcellentNum: Long = 0

    override fun getItemType(): Int = 2
}
