/*
 * Binds role score rows, showing each role's weight both as a percentage label and as a progress
 * bar value.
 */
package com.elvavio.android.student.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.student.StudentTaskResponse.TaskStudentConfigDetail.TaskStudentConfigDetailValue
import com.jalsatix.android.bindTextView

import kotlinx.android.synthetic.main.layout_student_score_item.view.*

class StudentScoreAdapter : BaseQuickAdapter<TaskStudentConfigDetailValue.RoleScore, BaseViewHolder>(R.layout.layout_student_score_item) {
    override fun convert(helper: BaseViewHolder, item: TaskStudentConfigDetailValue.RoleScore) {
        "${item.weight}%".bindTextView(helper.itemView.weight)
        item.role.bindTextView(helper.itemView.role_name)
        // The weight is converted to float and then truncated, so a weight of 37.8 gives progress
        // 37, and a null weight gives 0.
        helper.itemView.progress.progress = item.weight?.toFloat()?.toInt() ?: 0
    }
}
