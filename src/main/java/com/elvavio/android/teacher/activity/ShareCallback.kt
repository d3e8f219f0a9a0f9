/*
 * Turns the share-link response into a web share. The returned string becomes the target URL, the
 * essay title the heading, a bundled drawable the thumbnail and a clipped excerpt the description.
 * It then opens the share panel for four platforms, with ShareListener reporting the outcome; on
 * failure it shows the message instead.
 */
package com.elvavio.android.teacher.activity

import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.R
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback

class ShareCallback internal constructor(private val outer: ShareClick) : ResultCallback<String>() {
    override fun onResponse(result: Result<String>) {
        ProgressBarHelper.dismiss(outer.activity::mThis.get())
        val web = UMWeb(result.data)
        web.title = outer.item.title
        web.setThumb(UMImage(outer.activity::mThis.get(), R.drawable.ic_sm1))
        val len = outer.item.content?.length ?: 0
        val len2 = if (len > 15) 15 else len
        // The excerpt is up to 15 characters plus "...": 40 characters give the first 15, and 10
        // characters give all 10 plus the dots. Null or empty content gives the fixed default
        // text.
        val str = "${if (len2 == 0) "习柚精选" else (outer.item.content?.substring(0, len2) + "...")}"
        web.description = str
        ShareAction(outer.activity::mThis.get()).withMedia(web).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE).setCallback(ShareListener()).open()
    }

    override fun onFailure(code: Int, msg: String) {
        ToastUtils.showShort(msg)
        ProgressBarHelper.dismiss(outer.activity::mThis.get())
    }
}
