/*
 * Acts on the isSign answer requested by SignInClickListener. It first dismisses the progress bar.
 * It then opens StudentSignInActivity with the task id as a Long and the returned value as "sign",
 * unless that value is exactly 0, which only shows a toast.
 */
package com.lantabex.android.xiyou.student

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.teacher.ProgressBarUtil
import com.elvavio.android.app.model.Result
import com.lantabex.android.xiyou.teacher.ResultCallback
import org.jetbrains.anko.bundleOf

class SignInCallback internal constructor(private val listener: SignInClickListener) : ResultCallback<Int>() {
    override fun onResponse(result: Result<Int>) {
        ProgressBarUtil.dismiss(listener.activity.mThis)
        // A null data also opens the activity, with a null "sign" extra.
        if (result.data == null || result.data != 0) {
            ActivityUtils.startActivity(bundleOf("id" to listener.data.detail.id.toLong(), "sign" to result.data), StudentSignInActivity::class.java)
        } else {
            ToastUtils.showShort("今日无需签到")
        }
    }

    override fun onFailure(code: Int, msg: String) {
        ToastUtils.showShort(msg)
        ProgressBarUtil.dismiss(listener.activity.mThis)
    }
}
