/*
 * Serializable, mutable holder for a login outcome and profile fields, which default to false,
 * zero or empty.
 */
package com.elvavio.android.app.event

import java.io.Serializable

class WeiXinLoginEvent : Serializable {
    var isSuccess = false
    var openId = ""
    var unionId = ""
    var nickname = ""
    var icon = ""
    var gender = 0
    var openIdKey: String? = ""
}
