package com.lantabex.android.xiyou

import android.app.Application
import com.blankj.utilcode.util.Utils
import com.elvavio.android.app.DataStore

/**
 * Sets up what the code reads from the start: blankj's Utils (context-free helpers), the local
 * greenDAO store and the SDKs.
 */
class XiYouApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        Utils.init(this)
        DataStore.init(this)
    }
}
