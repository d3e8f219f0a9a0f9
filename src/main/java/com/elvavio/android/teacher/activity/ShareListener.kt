/*
 * Reports share outcomes with toasts: a completion message on success and the error's localized
 * message on error. It does nothing on start or cancel.
 */
package com.elvavio.android.teacher.activity

import com.blankj.utilcode.util.ToastUtils
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA

class ShareListener : UMShareListener {
    override fun onResult(p0: SHARE_MEDIA?) {
        ToastUtils.showShort("分享完成")
    }

    override fun onCancel(p0: SHARE_MEDIA?) {
    }

    override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {
        ToastUtils.showShort(p1?.localizedMessage)
    }

    override fun onStart(p0: SHARE_MEDIA?) {
    }
}
