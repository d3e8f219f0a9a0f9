/*
 * Shows each sign-in point as a list row holding its name and address text. Both values are handed
 * to the bindTextView extension, which writes them into the row's two text views.
 */
package com.elvavio.android.student.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lantabex.android.xiyou.R
import com.jalsatix.android.bindTextView
import com.elvavio.android.student.model.Address
import kotlinx.android.synthetic.main.layout_task_detail_address_item.view.*

class SignPointAdapter :
    BaseQuickAdapter<Address, BaseViewHolder>(R.layout.layout_task_detail_address_item) {

    // Both fields go through bindTextView on every bind, so how a null or empty name or address
    // appears depends on that extension.
    override fun convert(helper: BaseViewHolder, item: Address) {
        item.name.bindTextView(helper.itemView.name)
        item.address.bindTextView(helper.itemView.address)
    }
}
