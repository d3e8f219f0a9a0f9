/*
 * Binds each Approve row: the name, type and sid text come from the item, the remind view is
 * hidden, and the avatar is loaded from the item's icon.
 */
package com.lantabex.android.xiyou.teacher

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseViewHolder
import com.lantabex.android.xiyou.R

class ApproveAdapter(layoutResId: Int) : BaseAdapter<Approve, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: Approve) {
        // setGone with true hides remind, so its text stays invisible unless other code shows it.
        helper.setText(R.id.name, item.username)
                .setText(R.id.type, item.nodeTitle)
                .setText(R.id.sid, item.sid)
                .setGone(R.id.remind, true)
                .setText(R.id.remind, R.string.approve)


        // The Glide request is tied to the row view and is circle-cropped with a placeholder and
        // cross-fade. Loading into a recycled ImageView replaces the previous item's request.
        Glide.with(helper.itemView)
                .load(UrlUtil.getImageUrl(item.icon))
                .apply(RequestOptions().placeholder(R.drawable.ic_avatar).circleCrop())
                .transition(DrawableTransitionOptions().crossFade())
                .into(helper.getView<ImageView>(R.id.avatar))
    }

}
