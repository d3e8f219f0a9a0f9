/*
 * Top-level expandable entry for the task detail list. It reports level 0, a fixed item type, and
 * keeps the group's position as index.
 */
package com.lantabex.android.xiyou.teacher

import com.chad.library.adapter.base.entity.AbstractExpandableItem
import com.chad.library.adapter.base.entity.MultiItemEntity

class TaskGroup(val index: Int): AbstractExpandableItem<TaskGroupInfo>(), MultiItemEntity {
    override fun getItemType(): Int {
        return 999999999
    }

    override fun getLevel(): Int {
        return 0
    }
}
