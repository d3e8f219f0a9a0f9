/*
 * Appends one inflated row per teacher to the container, showing role, name and, where a mobile
 * number exists, the phone. Existing children are kept, so binding twice duplicates rows, and a
 * null list adds nothing.
 */
package com.elvavio.android.student.helper

import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.lantabex.android.xiyou.R
import com.elvavio.android.student.model.Teacher

object TeacherContainerHelper {
    fun bind(teacherContainer: LinearLayout, taskTeacherList: List<Teacher>?) {
        taskTeacherList?.forEach {
            // Only teachers with a non-empty mobile get the layout expected to hold teacherTel.
            val view = if (!it.mobile.isNullOrEmpty())
                LayoutInflater.from(teacherContainer.context).inflate(R.layout.layout_task_detail_teacher_item_with_tel, null)
            else
                LayoutInflater.from(teacherContainer.context).inflate(R.layout.layout_task_detail_teacher_item, null)
            val teacherType = view.findViewById<TextView>(R.id.teacherType)
            teacherType.text = it.roleName
            val teacherName = view.findViewById<TextView>(R.id.teacherName)
            teacherName.text = it.teacherName
            val teacherMobile = view.findViewById<TextView>(R.id.teacherTel)
            // If the inflated layout has no teacherTel view, findViewById returns null and this
            // assignment is skipped.
            teacherMobile?.text = it.mobile
            teacherContainer.addView(view)
        }
    }
}
