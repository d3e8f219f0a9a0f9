/*
 * Shows banner images by painting a placeholder background on the view, then letting Glide load
 * the given path into it.
 */
package com.elvavio.android.student.util

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.lantabex.android.xiyou.R
import com.youth.banner.loader.ImageLoader

class GlideImageLoader : ImageLoader() {
    override fun displayImage(context: Context, path: Any, imageView: ImageView) {
        imageView.setBackgroundResource(R.drawable.bg_ph)
        Glide.with(context).load(path).into(imageView)
    }

}
