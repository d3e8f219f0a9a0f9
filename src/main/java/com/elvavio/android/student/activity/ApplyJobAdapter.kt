/*
 * Binds one TaskApplyDialogItem to a row: the name is shown, and the item's enabled and selected
 * flags are copied onto the row view.
 */
package com.elvavio.android.student.activity

import android.widget.TextView

import com.chad.library.adapter.base.BaseViewHolder
import com.lantabex.android.xiyou.R
import com.elvavio.android.base.BaseAdapter

import org.jetbrains.anko.setTextColorResource

class ApplyJobAdapter : BaseAdapter<TaskApplyDialogItem>(R.layout.layout_task_apply_dialog_item) {
    override fun bind(helper: BaseViewHolder, item: TaskApplyDialogItem) {
        helper.itemView.findViewById<TextView>(R.id.applyName).text = item.name
        helper.itemView.isEnabled = item.isEnabled
        helper.itemView.isSelected = item.isSelected
        // Both branches set a color because recycled rows keep the last color set on them. Enabled
        // items use color G and disabled items use color DS.
        if (item.isEnabled) {
            helper.itemView.findViewById<TextView>(R.id.applyName).setTextColorResource(R.color.G)
        } else {
            helper.itemView.findViewById<TextView>(R.id.applyName).setTextColorResource(R.color.DS)
        }
    }
}
