/*
 * Binds each message search hit to a list row. The row shows the message text with the keyword
 * colored, the sender name, a round avatar with a placeholder, and the formatted message time.
 * When the hit's withUsername differs from the adapter's withUsername, the row shows the sender's
 * name, and otherwise it shows a fixed label.
 */
package com.elvavio.android.teacher.activity

import android.text.Html
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.teacher.SearchMessage
import com.lantabex.android.xiyou.teacher.TimeUtil
import com.lantabex.android.xiyou.teacher.UrlUtil

class MessageResultAdapter(val keyword: String, private val withUsername: String) : BaseQuickAdapter<SearchMessage, BaseViewHolder>(R.layout.layout_contact_search_message_detail_result_item) {
    override fun convert(helper: BaseViewHolder, item: SearchMessage) {
        // Highlight the search keyword in the message text
        val replace = item.msg.content.replace(keyword, "<font color='#FF9E00'>$keyword</font>")
        helper.itemView.findViewById<TextView>(R.id.content).text = Html.fromHtml(replace)
        if (withUsername != item.withUsername) {
            helper.itemView.findViewById<TextView>(R.id.messageName).text = item.fromUsername
        } else {
            helper.itemView.findViewById<TextView>(R.id.messageName).text = "我自己"
        }
        Glide.with(helper.itemView.context)
                .load(UrlUtil.getImageUrl(item.fromUserIcon))
                .apply(RequestOptions().placeholder(R.drawable.ic_avatar).circleCrop())
                .transition(DrawableTransitionOptions().crossFade())
                .into(helper.itemView.findViewById<ImageView>(R.id.messageAvatar))
        // The message time is turned into a string before TimeUtil formats it for display.
        helper.itemView.findViewById<TextView>(R.id.time).text = TimeUtil.getTimeString(item.msg.msgTime.toString())
    }
}
