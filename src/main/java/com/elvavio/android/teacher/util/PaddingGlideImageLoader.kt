/*
 * Loads banner images through Glide, inset by 15 dp on the left and right, centre-cropped and then
 * rounded by 5 dp.
 */
package com.elvavio.android.teacher.util

import android.content.Context
import android.widget.ImageView

import com.blankj.utilcode.util.ConvertUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.youth.banner.loader.ImageLoader

/**
 * banner 圆角图片加载器，带间距
 */
class PaddingGlideImageLoader : ImageLoader() {
    override fun displayImage(context: Context, path: Any, imageView: ImageView) {
        val padding = ConvertUtils.dp2px(15f)
        // Only horizontal padding is set, so the image keeps a 15 dp gap on each side while the
        // top and bottom stay flush.
        imageView.setPadding(padding, 0, padding, 0)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        Glide.with(context).load(path)
                .apply(RequestOptions()
                        .transforms(CenterCrop(),
                                RoundedCorners(ConvertUtils.dp2px(5f))
                        ))
                .into(imageView)
    }
}
