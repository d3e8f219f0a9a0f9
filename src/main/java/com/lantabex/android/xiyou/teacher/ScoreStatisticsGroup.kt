/*
 * Builds an expandable top-level list header of item type 6 that keeps a name and roles and owns
 * ScoreStatistics entries as its children.
 */
package com.lantabex.android.xiyou.teacher

import com.chad.library.adapter.base.entity.AbstractExpandableItem
import com.chad.library.adapter.base.entity.MultiItemEntity

import java.util.ArrayList

class ScoreStatisticsGroup constructor(name: String?,
                                       scoreStatistics: ArrayList<ScoreStatistics>?,
                                       roles: ArrayList<String>?)
    : AbstractExpandableItem<ScoreStatistics>(), MultiItemEntity {
    var name: String? = name
    var roles: ArrayList<String>? = roles

    init {
        // A null list leaves the group with no sub items; otherwise entries are added in list
        // order.
        scoreStatistics?.let {
            for (statistics in scoreStatistics) {
                addSubItem(statistics)
            }
        }
    }

    override fun getItemType(): Int {
        return 6
    }

    override fun getLevel(): Int {
        return 0
    }
}
