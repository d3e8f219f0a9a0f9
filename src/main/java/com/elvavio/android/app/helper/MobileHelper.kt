/*
 * Checks a mobile number: an empty string fails at once, otherwise RegexUtils.isMobileSimple
 * decides, and any failure shows a toast.
 */
package com.elvavio.android.app.helper

import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ToastUtils

/**
 * 手机号帮助类
 */
object MobileHelper {
    /** 手机号是否正确 */
    fun isMobileCorrect(mobile: String): Boolean {
        val result = mobile.isNotEmpty() && RegexUtils.isMobileSimple(mobile)
        if (!result) {
            ToastUtils.showShort("请输入正确的手机号")
        }
        return result
    }

}
