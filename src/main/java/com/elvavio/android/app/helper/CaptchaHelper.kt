/*
 * Switches a verification-code button between an enabled idle look and a disabled busy look that
 * shows either a seconds count or an in-progress label. Neither method keeps a timer, so any
 * countdown must call setBtnGetting on each tick and resetBtn at the end.
 */
package com.elvavio.android.app.helper

import android.annotation.SuppressLint
import android.graphics.Color
import android.widget.TextView
import com.lantabex.android.xiyou.R
import org.jetbrains.anko.backgroundResource

@SuppressLint("SetTextI18n")
object CaptchaHelper {
    fun resetBtn(getCode: TextView) {
        getCode.isEnabled = true
        getCode.text = "获取验证码"
        getCode.setTextColor(Color.parseColor("#444444"))
        getCode.backgroundResource = R.drawable.sp_bg_e1
    }

    fun setBtnGetting(getCode: TextView, time: Int? = null) {
        getCode.backgroundResource = R.drawable.sp_bg_e2
        getCode.setTextColor(Color.WHITE)
        getCode.isEnabled = false
        if (time != null) {
            getCode.text = "${time}秒"
        } else {
            getCode.text = "获取中..."
        }
    }
}
