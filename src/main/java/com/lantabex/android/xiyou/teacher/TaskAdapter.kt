/*
 * Renders each Task row with its title, its date span and a status icon. The icon is chosen by
 * comparing the current time with the task's start and finish times.
 */
package com.lantabex.android.xiyou.teacher

import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.lantabex.android.xiyou.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class TaskAdapter: BaseAdapter<Task, BaseViewHolder>(R.layout.layout_task_item) {

    override fun convert(helper: BaseViewHolder, item: Task) {
        // taskStartTime and taskFinishTime must both be non-null; the two dates are joined by a
        // hyphen, as in 2023.01.05-2023.02.10.
        helper.setText(R.id.title, item.title).setText(R.id
                .time, "${TimeUtils.millis2String(item.taskStartTime!!, SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()))}-${TimeUtils.millis2String
        (item.taskFinishTime!!, SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()))}")
        // In BaseQuickAdapter, setGone with true makes the status icon visible.
        helper.setGone(R.id.status, true)
        val calendar = Calendar.getInstance(Locale.getDefault())
        val startCalendar = Calendar.getInstance(Locale.getDefault())
        startCalendar.time = TimeUtils.millis2Date(item.taskStartTime!!)
        val endCalendar = Calendar.getInstance(Locale.getDefault())
        endCalendar.time = TimeUtils.millis2Date(item.taskFinishTime!!)
        // The current time before the start gives the unstarted icon, and after the finish gives
        // the finished icon. Any time between them, including exactly at the start or the finish,
        // counts as in progress.
        if (calendar.before(startCalendar)) {
            helper.setImageResource(R.id.status, R.drawable.ic_task_unstart)
        } else if (calendar.after(endCalendar)) {
            helper.setImageResource(R.id.status, R.drawable.ic_task_finish)
        } else {
            helper.setImageResource(R.id.status, R.drawable.ic_task_ing)
        }
        // A status of 8 overrides whichever time-based icon was set above.
        if (item.status == 8) {
            helper.setImageResource(R.id.status, R.drawable.ic_stop)
        }
    }
}
