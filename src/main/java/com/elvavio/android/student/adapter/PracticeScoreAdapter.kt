/*
 * Shows one practice score application per row: its apply time, its category name and a status
 * badge chosen from a numeric status code. The codes fall into groups that map to four labels with
 * their own backgrounds. Only the passed label reveals the score container and fills in the actual
 * score. The badge's layout is set by the local bindStatus helper.
 */
package com.elvavio.android.student.adapter

import android.view.Gravity
import android.view.View
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lantabex.android.xiyou.R
import com.elvavio.android.student.model.PracticeScore
import kotlinx.android.synthetic.main.layout_practice_score_item.view.*
import org.jetbrains.anko.backgroundResource
import java.text.DecimalFormat

class PracticeScoreAdapter(val way: Int) :
    BaseQuickAdapter<PracticeScore, BaseViewHolder>(R.layout.layout_practice_score_item) {
    override fun convert(helper: BaseViewHolder, item: PracticeScore) {
        // Rows are recycled, so both branches reset gravity, padding and score visibility. Without
        // this, a row reused from a passed item would keep its left padding and its score.
        fun bindStatus(status: String, statusBg: Int) {
            helper.itemView.status.text = status
            helper.itemView.status.backgroundResource = statusBg
            // The passed state is detected by comparing the label text itself, so the label passed
            // in below and this check must change together.
            if (status == "已通过") {
                helper.itemView.status.gravity = Gravity.CENTER_VERTICAL
                helper.itemView.status.setPadding(ConvertUtils.dp2px(10f), 0, 0, 0)
                helper.itemView.scoreContainer.visibility = View.VISIBLE
                // The "#.##" pattern keeps at most two decimals and drops trailing zeros, so 85.0
                // shows as "85" and 87.456 as "87.46".
                helper.itemView.score.text = DecimalFormat("#.##").format(item.actualScore)
            } else {
                helper.itemView.status.gravity = Gravity.CENTER
                helper.itemView.status.setPadding(0, 0, 0, 0)
                helper.itemView.scoreContainer.visibility = View.GONE
            }
        }

        helper.itemView.time.text = item.applyTimeLabel
        helper.itemView.name.text = item.categoryName

        // A status code outside every listed group matches no branch. The status view and score
        // container then keep whatever the recycled row last showed.
        when (item.status) {
            2001, 2002 -> {
                bindStatus("待审批", R.drawable.sp_bg_sxa)
            }

            3001, 3002, 3003 -> {
                bindStatus("待审批", R.drawable.sp_bg_sxa)
            }
            1001, 1002, 1003 -> {
                bindStatus("已驳回", R.drawable.sp_bg_sxd)
            }
            4001, 4002, 4003, 4008 -> {
                bindStatus("未通过", R.drawable.sp_bg_sxb)
            }
            4004, 4005, 4006, 4007 -> {
                bindStatus("已通过", R.drawable.sp_bg_sxc)
            }

        }
    }
}
