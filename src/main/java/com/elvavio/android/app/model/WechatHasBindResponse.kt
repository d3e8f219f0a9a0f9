/*
 * Carries WeChat account registration and mobile-binding flags, plus the openID key needed for SMS
 * login.
 */
package com.elvavio.android.app.model

class WechatHasBindResponse constructor(
    /**账号是否注册（是否存在"云智习友"账号）*/
    val registered:Boolean,
    /**云智习友账号是否已经绑定手机号*/
    val hasMobile:Boolean,
    /**微信缓存的用于短信验证的openID 。 短信登录需要它.*/
    val openIdKey:String)
