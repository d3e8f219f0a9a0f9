package com.lantabex.android.xiyou

import android.app.Application
import com.baidu.mapapi.SDKInitializer
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.Utils
import com.umeng.message.IUmengRegisterCallback
import com.umeng.message.PushAgent
import com.elvavio.android.app.DataStore

/**
 * Sets up what the code reads from the start: blankj's Utils (context-free helpers), the local
 * greenDAO store, the map SDK, and the push registration whose device token the main screens send
 * (SP "deviceToken").
 */
class XiYouApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        Utils.init(this)
        DataStore.init(this)
        SDKInitializer.initialize(this)
        PushAgent.getInstance(this).register(object : IUmengRegisterCallback {
            override fun onSuccess(deviceToken: String) {
                SPUtils.getInstance().put("deviceToken", deviceToken)
            }

            override fun onFailure(s: String, s1: String) {
            }
        })
    }
}
