/*
 * Binds a list of strings to rows built from layout_si_data_item, showing each string in that
 * row's messageTxt text view.
 */
package com.elvavio.android.app.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lantabex.android.xiyou.R

class SiDataAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.layout_si_data_item) {
    override fun convert(helper: BaseViewHolder, item: String) {
        helper.itemView.findViewById<TextView>(R.id.messageTxt).setText(item)
    }
}
