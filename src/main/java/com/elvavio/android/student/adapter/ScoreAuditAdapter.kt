/*
 * Renders score audit records, each showing the auditor's name, an optional comment, the audit
 * time and a status label derived from the option type. Rows are recycled, so the comment
 * container's visibility is set on both paths. The time is formatted fresh for each row.
 */
package com.elvavio.android.student.adapter

import android.view.View
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lantabex.android.xiyou.R
import com.jalsatix.android.isTrimEmpty
import com.elvavio.android.student.model.ScoreAudit
import kotlinx.android.synthetic.main.layout_score_audit_item.view.*
import java.text.SimpleDateFormat
import java.util.Locale

class ScoreAuditAdapter :
    BaseQuickAdapter<ScoreAudit, BaseViewHolder>(R.layout.layout_score_audit_item) {

    override fun convert(helper: BaseViewHolder, item: ScoreAudit) {
        //REJECT 驳回  NOT_PASS 不通过  BACK 退回上一级  PASS 通过
        with(helper.itemView) {
            /*审批人姓名*/
            teacherName.text = item.auditName
            /*审批评语*/
            if (!item.comment.isTrimEmpty()) {
                // The comment block is shown only when isTrimEmpty returns false; otherwise the
                // whole container is removed from the layout.
                commentContainer.visibility = View.VISIBLE
                comment.text = item.comment
            } else {
                commentContainer.visibility = View.GONE
            }

            // auditTime is read as epoch milliseconds and formatted in the device's locale and
            // time zone as year-month-day followed by hours and minutes.
            time.text = TimeUtils.millis2String(
                item.auditTime,
                SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
            )
            // An optionType other than these four strings sets no text, so the status view keeps
            // the text from the row's previous bind.
            when (item.optionType) {
                "REJECT" -> {
                    status.text = "驳回"
                }
                "NOT_PASS" -> {
                    status.text = "不通过"
                }
                "BACK" -> {
                    status.text = "退回上一级"
                }
                "PASS" -> {
                    status.text = "通过"
                }
            }
        }
    }
}
