/*
 * Fills each JobVO row with the job name and a label made of "志愿" followed by the text
 * NumberToChn.numberToChn returns for item.index, so the row's position label comes from the item,
 * not the adapter position.
 */
package com.elvavio.android.student.activity

import android.annotation.SuppressLint
import android.widget.TextView

import com.chad.library.adapter.base.BaseViewHolder
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.teacher.NumberToChn
import com.elvavio.android.base.BaseAdapter
import com.elvavio.android.student.model.JobVO

/**
 * Silences the lint warning about building display text by concatenation.
 */
@SuppressLint("SetTextI18n")
class TaskApplyCompanyFilledJobAdapter : BaseAdapter<JobVO>(R.layout.layout_task_apply_company_job_aproving_item) {
    override fun bind(helper: BaseViewHolder, item: JobVO) {
        helper.itemView.findViewById<TextView>(R.id.selectedApplyJobName).text = item.name
        helper.itemView.findViewById<TextView>(R.id.selectedIndex).text = "志愿" + NumberToChn.numberToChn(item.index)

    }
}
