/*
 * Binds a two-level expandable list made of group header rows, which expand or collapse their
 * children, and task-group rows, which each show one TaskGroupInfo. init links each view type to a
 * layout. convert picks a branch by the holder's view type and casts the item to the matching
 * class, so every item's getItemType must return one of the two constants. Clicks on a task row
 * put that row's students or uploads into a Bundle and open a list activity with it.
 */
package com.lantabex.android.xiyou.teacher

import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.lantabex.android.xiyou.R
import java.io.Serializable

class TaskGroupAdapter(data: ArrayList<MultiItemEntity>)
    : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    companion object {
        /**
         * Each constant is both the view type that items report and the key that links a layout in
         * init, so the two values must stay distinct.
         */
        const val TYPE_LEVEL_0 = 999999999
        const val TYPE_TASK = 999999998
    }

    init {
        addItemType(TYPE_LEVEL_0, R.layout.layout_expandable_lv0_item)
        addItemType(TYPE_TASK, R.layout.layout_task_group_item)
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        when (helper.itemViewType) {
            TYPE_LEVEL_0 -> {
                // The cast assumes that any item reporting TYPE_LEVEL_0 is a TaskGroup; an item of
                // another class with that type would throw ClassCastException here.
                val taskGroup = item as TaskGroup
                val position = taskGroup.index
                // index is zero-based, so index 0 is shown as the first group number.
                helper.setText(R.id.group_no, "分组${NumberToChn.numberToChn(position + 1)}")
                helper.itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // The position is read when the click happens, not at bind time, because
                        // expanding or collapsing groups above this one shifts its adapter
                        // position.
                        val pos = helper.adapterPosition
                        if (taskGroup.isExpanded) {
                            collapse(pos)
                            // The label is set directly to the new state, as the bind below sets
                            // it.
                            helper.setText(R.id.expand, R.string.expand)
                        } else {
                            expand(pos)
                            helper.setText(R.id.expand, R.string.collapse)
                        }
                    }
                })

                // The label is set on every bind because holders are recycled, so a header reused
                // for another group must show that group's state.
                if (taskGroup.isExpanded) {
                    helper.setText(R.id.expand, R.string.collapse)
                } else {
                    helper.setText(R.id.expand, R.string.expand)
                }
            }
            TYPE_TASK -> {
                val info = item as TaskGroupInfo
                helper
                    .setText(R.id.group_name, info.groupName)
                    .setText(R.id.teacher, info.tutorName)
                    .setText(R.id.base, info.baseName)
                    .setText(R.id.practice_way, info.modeName)
                    .setText(R.id.time, info.taskTimeRange)
                // Following TaskGroupInfo's comment, 1 means manual selection, which gets a
                // student_list button that opens StudentListActivity; 2 means automatic
                // arrangement.
                val arrangeType = info.arrangeType
                if (arrangeType != null && arrangeType == 1) {
                    helper.setGone(R.id.student_list, true)
                    // The listener is set again on each bind, so it captures the info of the row
                    // currently bound to this holder.
                    helper.getView<View>(R.id.student_list).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            val bundle = Bundle()
                            bundle.putSerializable("students", info.taskStudentList as Serializable)
                            ActivityUtils.startActivity(
                                bundle,
                                StudentListActivity::class.java
                            )
                        }
                    })
                } else if (arrangeType != null && arrangeType == 2) {
                    helper.setGone(R.id.student_list, false)
                }

                // With no uploads the click listener on the attachment row is removed, so a
                // recycled view cannot open another item's attachments.
                if (info.uploadResources != null && info.uploadResources.size != 0) {
                    helper.setText(R.id.attach, "已上传 >")
                    // The Bundle carries this row's uploadResources under the key "uploadResource"
                    // for AttachListActivity.
                    helper.getView<View?>(R.id.attac_list).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            val bundle = Bundle()
                            bundle.putSerializable("uploadResource",
                                info.uploadResources as Serializable)
                            ActivityUtils.startActivity(
                                bundle,
                                AttachListActivity::class.java
                            )
                        }
                    })
                } else {
                    helper.setText(R.id.attach, "无")
                    helper.getView<View?>(R.id.attac_list).setOnClickListener(null)
                }

                if (info.taskStudentList != null) {
                    // For example, a group with three students shows "已选择3人>".
                    helper.setText(R.id.select, "已选择" + info.taskStudentList.size + "人>")
                } else {
                    helper.setText(R.id.select, "已选择0人>")
                }
            }
        }
    }
}
