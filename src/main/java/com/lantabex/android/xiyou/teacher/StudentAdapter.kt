/*
 * Binds each Student to a list row. The image URL is built from the icon by UrlUtil.getImageUrl
 * and loaded with Glide, shown circle-cropped with a cross-fade and with ic_avatar until it loads.
 */
package com.lantabex.android.xiyou.teacher

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lantabex.android.xiyou.R

class StudentAdapter(layoutResId: Int): BaseQuickAdapter<Student, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: Student) {
        // The layout passed to the constructor must contain an ImageView with id student_avatar
        // and a student_name text view.
        Glide.with(helper.itemView).load(UrlUtil.getImageUrl(item.icon)).apply(RequestOptions().placeholder(R.drawable.ic_avatar).circleCrop()).transition(DrawableTransitionOptions().crossFade()).into(helper.getView<View>(R.id.student_avatar) as ImageView)
        helper.setText(R.id.student_name, item.studentName)
    }
}
