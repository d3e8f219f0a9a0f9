/*
 * Fills each teacher list row with three text fields taken straight from the Teacher item (role
 * name, teacher name and mobile number), with no formatting or fallback for missing values.
 */
package com.elvavio.android.student.adapter

import android.widget.TextView

import com.chad.library.adapter.base.BaseViewHolder
import com.lantabex.android.xiyou.R
import com.elvavio.android.base.BaseAdapter
import com.elvavio.android.student.model.Teacher

class TeacherAdapter : BaseAdapter<Teacher>(R.layout.layout_task_detail_teacher_list_item) {
    override fun bind(helper: BaseViewHolder, item: Teacher) {
        helper.itemView.findViewById<TextView>(R.id.teacherType).text = item.roleName
        helper.itemView.findViewById<TextView>(R.id.teacherName).text = item.teacherName
        helper.itemView.findViewById<TextView>(R.id.teacherPhone).text = item.mobile
    }
}
