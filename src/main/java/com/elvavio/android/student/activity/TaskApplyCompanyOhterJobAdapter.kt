/*
 * Shows each JobVO as a row holding only its name; this adapter binds no selection state and no
 * click handling.
 */
package com.elvavio.android.student.activity

import android.annotation.SuppressLint
import android.widget.TextView

import com.chad.library.adapter.base.BaseViewHolder
import com.lantabex.android.xiyou.R
import com.elvavio.android.base.BaseAdapter
import com.elvavio.android.student.model.JobVO

/**
 * Silences the lint warning about text that is not localized.
 */
@SuppressLint("SetTextI18n")
class TaskApplyCompanyOhterJobAdapter : BaseAdapter<JobVO>(R.layout.layout_task_apply_company_other_job_item) {
    override fun bind(helper: BaseViewHolder, item: JobVO) {
        helper.itemView.findViewById<TextView>(R.id.otherJobName).text = item.name
    }
}
