/*
 * Builds network-failure message text by appending a fixed retry hint to an action name.
 */
package com.lantabex.android.xiyou.teacher

object MessageUtil {

    @JvmStatic
    fun getNetworkErrorMessage(control: String): String {
        return control + "失败,请检查网络后重试!"
    }
}
