/*
 * Binds each job report to a list row that shows the company and job name together with a
 * start-to-end date range. Both dates come from nullable time objects, turned into milliseconds
 * and formatted as yyyy/MM/dd.
 */
package com.elvavio.android.student.adapter

import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.lantabex.android.xiyou.R
import com.elvavio.android.base.BaseAdapter
import com.elvavio.android.student.model.JobReportInfo
import kotlinx.android.synthetic.main.layout_my_job_list_item.view.*
import java.text.SimpleDateFormat
import java.util.Locale

class MyJobsAdapter : BaseAdapter<JobReportInfo>(R.layout.layout_my_job_list_item) {
    override fun bind(helper: BaseViewHolder, item: JobReportInfo) {
        with(helper.itemView) {
            companNameAndJobNameTxt.text = "${item.company?.name}（${item.jobName}）"
            val fmt = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())
            // A null start time becomes 0 ms, so the row shows the epoch day in the device time
            // zone rather than blank text.
            val startTime = item.startTime?.timeInMillis ?: 0L
            val startTimeTxt = TimeUtils.millis2String(startTime, fmt)
            val endTime = item.endTime?.timeInMillis ?: 0L
            val endTimeTxt = TimeUtils.millis2String(endTime, fmt)
            // When endTime equals startTime, including when both are null, the end date is
            // replaced by the "至今" label. Otherwise the formatted end date is shown after the
            // hyphen.
            startTimeAndEndTimeTxt.text =
                "${startTimeTxt}-${if (item.endTime == item.startTime) "至今" else endTimeTxt}"
        }
    }
}
