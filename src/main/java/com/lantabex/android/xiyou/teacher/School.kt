/*
 * Describes a school as a SortModel carrying an id, an apiUrl that falls back to Si.staticUrl
 * while unset, and an optionalFuncMap of feature flags read by the need checks. Each check looks
 * up one key and treats a missing map or missing key as enabled.
 */
package com.lantabex.android.xiyou.teacher

import com.jalsatix.android.Si
import com.jalsatix.android.SortModel

import java.util.HashMap

class School(val id: Long?, val optionalFuncMap: HashMap<String, Int>?) : SortModel() {

    var apiUrl: String? = null
    get() = field ?: Si.staticUrl
    private set

    /**
     * 是否需要加入组织----默认需要
     */
    fun needRegister(): Boolean {
        val register = optionalFuncMap?.get("register")
        // True when the value is 1 or absent; for example 0 or 2 gives false, and a null map gives
        // true.
        return register != null && register == 1 || register == null
    }
    /**
     * 是否需要切换账号----默认需要
     */
    fun needChangeAccount(): Boolean {
        val changeAccount = optionalFuncMap?.get("changeAccount")
        return changeAccount != null && changeAccount == 1 || changeAccount == null
    }
    /**
     * 是否需要短信登录----默认需要
     */
    fun needSmsLogin(): Boolean {
        val smsLogin = optionalFuncMap?.get("smsLogin")
        return smsLogin != null && smsLogin == 1 || smsLogin == null
    }
    /**
     * 是否需要在线简历----默认需要
     */
    fun needOnlineResume(): Boolean {
        val onlineResume = optionalFuncMap?.get("onlineResume")
        return onlineResume != null && onlineResume == 1 || onlineResume == null
    }
    /**
     * 是否需要UUID校验----默认需要
     */
    fun needCheckUuid(): Boolean {
        val checkUuid = optionalFuncMap?.get("checkUuid")
        return checkUuid != null && checkUuid == 1 || checkUuid == null
    }
}
