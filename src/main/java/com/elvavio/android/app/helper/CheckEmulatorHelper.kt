/*
 * Shows a long toast and finishes the given activity when AppHelper.isEmulator reports an
 * emulator.
 */
package com.elvavio.android.app.helper

import android.app.Activity
import com.blankj.utilcode.util.ToastUtils

class CheckEmulatorHelper {
    companion object {
        /**
         * @return：返回true则表示当前是模拟器，需要结束代码执行
         *         : 返回false则表示当前不是模拟器，不需要干预
         */
        fun checkIfEmulatorToastAndFinish(activity: Activity): Boolean {
            if (AppHelper.isEmulator()) {
                ToastUtils.showLong("检测到当前环境为模拟器，已经退出")
                // finish() does not stop the caller's code, which is why the true result has to be
                // checked so the caller can return early.
                activity.finish()
                return true
            }
            return false
        }
    }
}
