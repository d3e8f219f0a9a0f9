/*
 * Lets the banner load each entry through Glide, tying the request to the given context's
 * lifecycle; IndexFragment feeds it drawable resource ids.
 */
package com.lantabex.android.xiyou.teacher;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

/**
 * Banner 使用的图片加载器，通过 Glide 加载图片
 */

public class GlideImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        Glide.with(context).load(path).into(imageView);
    }
}
