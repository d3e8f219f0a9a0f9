/*
 * Binds each Approve into a list row, filling in the student's name, class and sid, and labelling
 * the remind view with the approve string. The avatar URL comes from UrlUtil.getImageUrl and is
 * loaded by Glide, cropped to a circle, with a placeholder shown until it arrives and a cross-fade
 * when it appears.
 */
package com.lantabex.android.xiyou.teacher

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseViewHolder
import com.lantabex.android.xiyou.R

class ApproveSingInAdapter(layoutResId: Int) : BaseAdapter<Approve, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: Approve) {
        helper.setText(R.id.name, item.username)
                .setText(R.id.clazz, item.className)
                .setText(R.id.no, item.sid)
                .setGone(R.id.remind, true)
                .setText(R.id.remind, R.string.approve)
        val builder = Glide.with(helper.itemView)
                .load(UrlUtil.getImageUrl(item.icon))
                .apply(RequestOptions().placeholder(R.drawable.ic_avatar).circleCrop())
                .transition(DrawableTransitionOptions().crossFade())
        builder.into(helper.getView<ImageView>(R.id.icon))
    }
}
