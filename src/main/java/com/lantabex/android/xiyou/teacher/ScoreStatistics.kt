/*
 * Pairs a name with ProgressStatistics entries as a list item that always reports item type 7.
 */
package com.lantabex.android.xiyou.teacher

import com.chad.library.adapter.base.entity.MultiItemEntity

import java.util.ArrayList

class ScoreStatistics(
        var progressStatistics: ArrayList<ProgressStatistics>?,
        var name: String?
) : MultiItemEntity {

    override fun getItemType(): Int {
        return 7
    }
}
