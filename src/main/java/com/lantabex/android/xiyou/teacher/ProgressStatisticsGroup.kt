/*
 * Builds a top-level expandable list entry that adds each given ProgressStatistics as a sub-item
 * in list order; a null list leaves it childless.
 */
package com.lantabex.android.xiyou.teacher

import com.chad.library.adapter.base.entity.AbstractExpandableItem
import com.chad.library.adapter.base.entity.MultiItemEntity

class ProgressStatisticsGroup(var name: String?, progressStatistics: ArrayList<ProgressStatistics>?): AbstractExpandableItem<ProgressStatistics>(), MultiItemEntity {

    init {
        if (progressStatistics != null) {
            for (statistics in progressStatistics) {
                addSubItem(statistics)
            }
        }
    }

    override fun getItemType(): Int {
        return 4
    }

    /**
     * Level 0 places this group at the top of the expand hierarchy.
     */
    override fun getLevel(): Int {
        return 0
    }
}
