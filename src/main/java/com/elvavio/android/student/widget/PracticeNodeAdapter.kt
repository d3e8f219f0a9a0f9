/*
 * Binds each practice node's name into a list row and colors the text by the node's selection
 * flag.
 */
package com.elvavio.android.student.widget

import android.graphics.Color
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.teacher.PracticeNode

class PracticeNodeAdapter : BaseQuickAdapter<PracticeNode, BaseViewHolder>(R.layout.layout_practice_node_item) {
    override fun convert(helper: BaseViewHolder, item: PracticeNode) {
        helper.itemView.findViewById<TextView>(R.id.name).text = item.name
        // Both branches set a color, so a recycled row never keeps the previous item's highlight.
        if (item.isSelected) {
            helper.itemView.findViewById<TextView>(R.id.name).setTextColor(Color.parseColor("#FFFFD600"))
        } else {
            helper.itemView.findViewById<TextView>(R.id.name).setTextColor(Color.parseColor("#FF303133"))
        }
    }
}
