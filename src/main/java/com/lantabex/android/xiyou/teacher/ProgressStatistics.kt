package com.lantabex.android.xiyou.teacher

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * A row of the progress statistics; progress orders the rows. Shown as a child row (type 8) of an
 * expanded ProgressStatisticsGroup.
 */
class ProgressStatistics(var name: String? = null, var progress: Int = 0) : MultiItemEntity {
    override fun getItemType(): Int = 8
}
