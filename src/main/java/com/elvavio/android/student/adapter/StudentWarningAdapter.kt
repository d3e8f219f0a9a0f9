/*
 * Fills one list row per warning item: it numbers the row, shows the item's name, joins its rule
 * types and report targets into plus-separated text, and fills the sign-in or journal count
 * section for each event. The adapter library calls convert for each bound row, and every view it
 * touches is set again on each call.
 */
package com.elvavio.android.student.adapter

import android.annotation.SuppressLint
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.student.StudentTaskResponse
import com.jalsatix.android.bindTextView

class StudentWarningAdapter :
    BaseQuickAdapter<StudentTaskResponse.TaskStudentConfigDetail2.Warning, BaseViewHolder>(R.layout.layout_student_warning_item) {

    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder, item: StudentTaskResponse.TaskStudentConfigDetail2.Warning) {
        // Numbered from adapterPosition less any headers, so the first row reads "预警1".
        helper.itemView.findViewById<TextView>(R.id.title).text = "预警${helper.adapterPosition - headerLayoutCount + 1}"
        item.alarmName.bindTextView(helper.itemView.findViewById(R.id.name))
        // Each match adds a leading "+", and the replaceFirst below drops the first one, so
        // ["SIGN","JOURNAL"] becomes "+签到+日志" and then "签到+日志". Other rule values add nothing, and
        // a null or empty list leaves the text empty.
        var type = ""
        var target = ""
        item.alarmRule?.forEach {
            if (it == "SIGN") {
                type += "+签到"
            } else if (it == "JOURNAL") {
                type += "+日志"
            }
        }
        // Report targets are joined as they are, so ["A","B"] becomes "+A+B" and shows as "A+B".
        item.reportTo?.forEach {
            target += "+$it"
        }
        helper.itemView.findViewById<TextView>(R.id.event).text = type.replaceFirst("+", "")
        helper.itemView.findViewById<TextView>(R.id.target).text = target.replaceFirst("+", "")

        // Containers are hidden first and shown only for this item's event types, so a recycled
        // row does not keep sections shown by an earlier item.
        helper.itemView.findViewById<LinearLayout>(R.id.sign_container).visibility = View.GONE
        helper.itemView.findViewById<LinearLayout>(R.id.log_container).visibility = View.GONE
        // An event whose plugIn is neither "SIGN" nor "JOURNAL" leaves both sections hidden. If
        // two events share a plugIn, the later one's counts overwrite the earlier one's.
        item.alarmEvent?.forEach { event ->
            when (event.plugIn) {
                "SIGN" -> {
                    helper.itemView.findViewById<LinearLayout>(R.id.sign_container).visibility = View.VISIBLE
                    // Safe calls on a null plugOut give null, which is shown as an empty cell.
                    helper.itemView.findViewById<TextView>(R.id.sign_continue_count).text = event.plugOut?.continuity_count?.toString().orEmpty()
                    helper.itemView.findViewById<TextView>(R.id.sign_month_count).text = event.plugOut?.month_count?.toString().orEmpty()
                    helper.itemView.findViewById<TextView>(R.id.sign_sum_count).text = event.plugOut?.sum_count?.toString().orEmpty()
                }
                "JOURNAL" -> {
                    helper.itemView.findViewById<LinearLayout>(R.id.log_container).visibility = View.VISIBLE
                    // The journal section reads the day fields of plugOut, while the sign section
                    // reads the count fields.
                    helper.itemView.findViewById<TextView>(R.id.log_continue_count).text = event.plugOut?.continuity_day?.toString().orEmpty()
                    helper.itemView.findViewById<TextView>(R.id.log_month_count).text = event.plugOut?.month_day?.toString().orEmpty()
                    helper.itemView.findViewById<TextView>(R.id.log_sum_count).text = event.plugOut?.sum_day?.toString().orEmpty()
                }
            }
        }
    }
}
