/*
 * Base for main screens. Back presses post Exit and finish only when XiYouHelper.canGoBack allows
 * it.
 */
package com.elvavio.android.base

import com.lantabex.android.xiyou.teacher.Exit
import com.elvavio.android.app.helper.XiYouHelper

import org.greenrobot.eventbus.EventBus

abstract class BaseMainActivity : BaseActivity() {

    override fun onBackPressed() {
        // When canGoBack returns false, the press is dropped, because super.onBackPressed is never
        // called.
        if (XiYouHelper.canGoBack(contentView)) {
            EventBus.getDefault().post(Exit())
            finish()
        }
    }
}
