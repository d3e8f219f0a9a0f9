/*
 * Loads banner images through Glide with 5 dp rounded corners, and puts the bg_ph drawable behind
 * each image view.
 */
package com.elvavio.android.teacher.util

import android.content.Context
import android.widget.ImageView

import com.blankj.utilcode.util.ConvertUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.lantabex.android.xiyou.R
import com.youth.banner.loader.ImageLoader

/**
 * banner 圆角图片加载器
 */
class GlideImageLoader : ImageLoader() {
    override fun displayImage(context: Context, path: Any, imageView: ImageView) {
        // The background is set before the load starts, so it shows until Glide fills the view and
        // behind any transparent corners afterwards.
        imageView.setBackgroundResource(R.drawable.bg_ph)
        Glide.with(context).load(path)
                .apply(RequestOptions().transforms(RoundedCorners(ConvertUtils.dp2px(5f))))
                .into(imageView)
    }
}
