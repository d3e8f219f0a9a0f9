/*
 * Shows each JobVO's name and copies item.isSelect onto the row view's selected state; after
 * isSelect changes, the row must be rebound for the view to match.
 */
package com.elvavio.android.student.activity

import android.widget.TextView

import com.chad.library.adapter.base.BaseViewHolder
import com.lantabex.android.xiyou.R
import com.elvavio.android.base.BaseAdapter
import com.elvavio.android.student.model.JobVO

class TaskApplyCompanyJobApplyAdapter : BaseAdapter<JobVO>(R.layout.layout_task_apply_company_job_apply_item) {
    override fun bind(helper: BaseViewHolder, item: JobVO) {
        helper.itemView.findViewById<TextView>(R.id.jobName).text = item.name
        helper.itemView.isSelected = item.isSelect
    }
}
