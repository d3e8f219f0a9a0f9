/*
 * Starts an instant-messaging session for the signed-in user once three runtime permissions are
 * granted. It shows a progress bar, clears notifications, starts the IM and TLS SDKs, then chains
 * two server requests for the user record and the user signature. navToHome then sets up
 * friendship and group events and logs in to IM. The shared UserInfo singleton is seeded from the
 * TLS cache and then overwritten with the server's id and signature. Every failure path dismisses
 * the progress bar, and so does a successful login.
 */
package com.lantabex.android.xiyou.util

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.ToastUtils
import com.tencent.TIMCallBack
import com.tencent.TIMLogLevel
import com.tencent.TIMManager
import com.tencent.qcloud.presentation.business.InitBusiness
import com.tencent.qcloud.presentation.business.LoginBusiness
import com.tencent.qcloud.presentation.event.FriendshipEvent
import com.tencent.qcloud.presentation.event.GroupEvent
import com.tencent.qcloud.presentation.event.MessageEvent
import com.tencent.qcloud.presentation.event.RefreshEvent
import com.tencent.qcloud.timchat.model.UserInfo
import com.tencent.qcloud.timchat.utils.PushUtil
import com.tencent.qcloud.tlslibrary.service.TLSService
import com.tencent.qcloud.tlslibrary.service.TlsBusiness
import com.tencent.qcloud.ui.NotifyDialog
import com.lantabex.android.xiyou.R
import com.umeng.analytics.MobclickAgent
import com.xiaomi.mipush.sdk.MiPushClient
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback

class IMUtil {
    companion object {
        fun initIM(activity: AppCompatActivity) {
            // If any permission is missing this returns silently, with no progress bar, no
            // notification clearing and no request, so the caller must obtain the permissions and
            // call again.
            if (!hasPermission(activity)) {
                return
            }

            ProgressBarHelper.show(activity)
            clearNotification(activity) // 清空通知栏
            init(activity)
        }

        private fun hasPermission(activity: Activity): Boolean {
            return ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        }

        /**
         * Cancels all of this app's system notifications and also those posted through MiPush.
         */
        private fun clearNotification(activity: AppCompatActivity) {
            //清空通知栏
            (activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
            MiPushClient.clearNotification(activity.applicationContext)
        }

        private fun init(activity: AppCompatActivity?) {
            //加载配置
            val pref = activity?.getSharedPreferences("data", Context.MODE_PRIVATE)
            // The log level is stored as an enum ordinal under key "loglvl" in the private "data"
            // preferences. It falls back to the DEBUG ordinal when the activity is null or the key
            // is absent.
            val logLevel = pref?.getInt("loglvl", TIMLogLevel.DEBUG.ordinal) ?: TIMLogLevel.DEBUG.ordinal
            //初始化imsdk
            InitBusiness.start(activity?.applicationContext, logLevel)
            //初始化tlssdk
            TlsBusiness.init(activity?.applicationContext)
            //设置刷新监听
            RefreshEvent.getInstance()

            // Seeds UserInfo from the last TLS identifier and its cached signature before any
            // network call, so these values stand until the server responses below replace them.
            val identifier = TLSService.getInstance().lastUserIdentifier
            UserInfo.getInstance().id = identifier
            UserInfo.getInstance().userSig = TLSService.getInstance().getUserSig(identifier)

            // The signature request starts only after the user request succeeds, because its
            // callback needs userResult. Either failure dismisses the progress bar and toasts the
            // server message.
            Si.service.userInfoOld().enqueue(object : ResultCallback<Any>() {
                override fun onResponse(userResult: Result<Any>) {
                    Si.service.getUserSig().enqueue(object : ResultCallback<String>() {
                        override fun onResponse(result: Result<String>) {
                            UserInfo.getInstance().id = userResult.user?.id
                            MobclickAgent.onProfileSignIn(userResult.user?.id)
                            UserInfo.getInstance().userSig = result.data
                            // needLogin is called only when the server returned a non-null user
                            // id.
                            if (UserInfo.getInstance().id != null) {
                                TLSService.getInstance().needLogin(UserInfo.getInstance().id)
                            }
                            // Hands the server-issued id and signature, not the cached TLS values,
                            // to the IM login.
                            navToHome(activity, userResult.user!!.id!!, result.data!!)
                        }

                        override fun onFailure(code: Int, msg: String) {
                            ProgressBarHelper.dismiss(activity)
                            ToastUtils.showShort(msg)
                        }
                    })
                }

                override fun onFailure(code: Int, msg: String) {
                    ProgressBarHelper.dismiss(activity)
                    ToastUtils.showShort(msg)
                }
            })
        }

        private fun navToHome(activity: AppCompatActivity?, id: String, userSig: String) {
            FriendshipEvent.getInstance().init()
            GroupEvent.getInstance().init()

            // 资料标志位与自定义资料字段
            TIMManager.getInstance()
                    .initFriendshipSettings(255L, arrayListOf(
                            "Tag_Profile_Custom_NodeName",
                            "Tag_Profile_Custom_Mobile",
                            "Tag_Profile_Custom_Sex",
                            "Tag_Profile_Custom_Sid",
                            "Tag_Profile_Custom_UserType"
                    )
                    )
            // The progress bar is dismissed before the code check. Code 6200 toasts
            // login_error_timeout, and 6208 opens a NotifyDialog with kick_logout. Any other code
            // ends after the dismissal with no message.
            LoginBusiness.loginIm(id, userSig, object : TIMCallBack {
                override fun onError(code: Int, desc: String) {
                    //错误码 code 和错误描述 desc，可用于定位请求失败原因,登录IM失败
                    ProgressBarHelper.dismiss(activity)
                    when (code) {
                        6200 -> {
                            Toast.makeText(activity, activity?.getString(R.string.login_error_timeout), Toast.LENGTH_SHORT).show()
                            return
                        }
                        6208 -> {
                            NotifyDialog().show(activity?.getString(R.string.kick_logout), activity?.supportFragmentManager, DialogInterface.OnClickListener { _, _ ->
                                navToHome(activity, UserInfo.getInstance().id, UserInfo.getInstance().userSig)
                                return@OnClickListener
                            })
                            return
                        }
                    }
                }

                // Creates the push and message-event singletons before dismissing the progress
                // bar.
                override fun onSuccess() {
                    //初始化程序后台后消息推送
                    PushUtil.getInstance()

                    MessageEvent.getInstance()
                    ProgressBarHelper.dismiss(activity)
                }
            })
        }

    }
}
