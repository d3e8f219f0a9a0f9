/*
 * Asks for storage, phone-state and fine-location permissions in one request under code 1000, then
 * turns the outcome into finish-or-continue. checkIfHasPermissionThenRequestPermission requests
 * only when one of the four is missing. The activity then has to pass its own
 * onRequestPermissionsResult arguments to the handler here, which finishes the activity on any
 * denial and otherwise runs the given callback. The code 1000 must stay the same in both places.
 */
package com.elvavio.android.app.helper

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ToastUtils

class CheckPermissionHelper {
    companion object {
        fun checkIfHasPermissionThenRequestPermission(activity: Activity): Boolean {
            if (!hasPermission(activity)) {
                ActivityCompat.requestPermissions(
                    activity, arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ),
                    1000
                )
                // True means a request is pending, and the answer arrives later through the
                // activity's callback rather than here.
                return true
            }
            return false
        }


        // 权限相关
        /**
         * 如果任意权限被拒绝都会弹出Toast并结束activity
         * 如果成功获取了所有权限则回调 runnable
         * @param requestCode : 权限申请返回的code
         * @param grantResults : 权限申请返回的权限列表
         * @param runnable : 当所有权限全部成功申请到的时候，回调runnable
         */
        fun onRequestPermissionsResult(
            activity: Activity,
            requestCode: Int,
            grantResults: IntArray,
            runnable: () -> Unit
        ) {
            //申请存取权限的回调
            if (grantResults.isNotEmpty()) when (requestCode) {
                // Other request codes, and an empty result array such as one from a cancelled
                // request, are ignored: the activity neither finishes nor runs the callback.
                1000 -> {
                    grantResults.forEach {
                        if (it != PackageManager.PERMISSION_GRANTED) {
                            // 只要有一个拒绝了，就弹出Toast并结束activity
                            ToastUtils.showShort("禁止权限将导致软件无法正常使用,请到设置里手动开启")
                            activity.finish()
                            // This returns from the whole function, not just the lambda, so for
                            // results like [granted, denied] the callback is skipped.
                            return
                        }
                    }
                    runnable()
                }
            }
        }



        /**
         * Checks the same four permissions as the request and stops at the first one not granted.
         */
        private fun hasPermission(activity: Activity): Boolean {
            return ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.READ_PHONE_STATE
            ) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(
                        activity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(
                        activity,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(
                        activity,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED
        }
    }
}
