/*
 * Links a mobile number to a WeChat login by requesting a verification code and then submitting
 * the number with that code. start() stores the WeiXinLoginEvent under "KEY_DATA", and the confirm
 * handler reads it back from the intent at click time. onCreate registers a countdown listener
 * that drives the code button, and onDestroy unregisters it. A bind result of 1 logs in. Any other
 * result opens RegisterActivity with request code 10001, and a RESULT_OK from that screen is
 * passed back to this screen's caller before it finishes.
 */
package com.elvavio.android.app.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.teacher.CaptchaUtil
import com.jalsatix.android.Si
import com.elvavio.android.app.event.WeiXinLoginEvent
import com.elvavio.android.app.helper.LoginHelper
import com.elvavio.android.app.helper.MobileHelper
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.util.onClick

import kotlinx.android.synthetic.main.activity_wechat_bind_phone.*

import org.jetbrains.anko.bundleOf

class WechatBindPhoneActivity : BaseActivity() {

    companion object {
        /**
         * The event may be null. The confirm handler then reads null back from "KEY_DATA", so the
         * bind and registration calls receive null ids.
         */
        fun start(activity: Activity, weixinLoginEvent: WeiXinLoginEvent?, requestCode: Int) {
            ActivityUtils.startActivityForResult(
                bundleOf(Pair("KEY_DATA", weixinLoginEvent)),
                activity,
                WechatBindPhoneActivity::class.java,
                requestCode
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // While the countdown ticks, the button stays disabled so no second code request can be
        // sent. onTimeUp restores the label and enables it again.
        CaptchaUtil.register(object : CaptchaUtil.OnTimeChangeListener {
            override fun onTimeUp() {
                getCodeBtn.text = "获取验证码"
                getCodeBtn.isEnabled = true
            }

            override fun onTimeTick(time: Int) {
                getCodeBtn.text = "重新发送($time)"
                getCodeBtn.isEnabled = false
            }
        })
        getCodeBtn.onClick {
            val mobile = mobileEditTxt.editText.text.toString()
            // If the number fails the check, the handler returns without sending a request.
            if (MobileHelper.isMobileCorrect(mobile)) {
                ProgressBarHelper.show(mThis)
                Si.service.wechatGetCode(mobile)
                    .enqueue(object : ResultCallback<Any>() {
                        override fun onResponse(result: Result<Any>) {
                            // The 60-step countdown starts only after a successful response, so a
                            // failed request leaves the button enabled for an immediate retry.
                            CaptchaUtil.start(60)
                            ProgressBarHelper.dismiss(mThis)
                        }

                        override fun onFailure(code: Int, msg: String) {
                            ProgressBarHelper.dismiss(mThis)
                            ToastUtils.showShort(msg)
                        }
                    })
            }
        }
        confirmBtn.onClick {
            val mobile = mobileEditTxt.editText.text.toString()
            val code = codeEditTxt.editText.text.toString()
            if (MobileHelper.isMobileCorrect(mobile)) {
                // Blank codes are rejected before the progress bar is shown, so no request is
                // sent.
                if (code.isEmpty()) {
                    ToastUtils.showShort("请输入验证码")
                } else {
                    ProgressBarHelper.show(mThis)
                    // The safe cast yields null when the extra is missing or of another type, and
                    // each id below then becomes null.
                    val weixinLoginEvent =
                        intent.getSerializableExtra("KEY_DATA") as? WeiXinLoginEvent
                    Si.service.wechatDoBind(mobile, code, weixinLoginEvent?.openIdKey)
                        .enqueue(object : ResultCallback<String>() {
                            override fun onResponse(result: Result<String>) {
                                // A result of 1 logs in with openIdKey. Any other value sends
                                // unionId, openId and the typed mobile to registration, with 10001
                                // as the request code.
                                if (result.result == 1) {
                                    LoginHelper.login(mThis, openId = weixinLoginEvent?.openIdKey)
                                } else {
                                    ToastUtils.showShort("手机未注册，请先前往注册")
                                    RegisterActivity.start(
                                        mThis,
                                        weixinLoginEvent?.unionId,
                                        weixinLoginEvent?.openId,
                                        mobile,
                                        10001
                                    )
                                }
                                // The progress bar is dismissed after either branch.
                                ProgressBarHelper.dismiss(mThis)
                            }

                            override fun onFailure(code: Int, msg: String) {
                                ToastUtils.showShort(msg)
                                ProgressBarHelper.dismiss(mThis)
                            }
                        })
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result from the 10001 registration closes this screen. A cancelled
        // registration leaves the user here to try again.
        if (requestCode == 10001 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This pairs with the register call in onCreate, so the countdown stops touching this
        // activity's button after it is destroyed.
        CaptchaUtil.unregister()
    }

    override fun onGetContentView(): Int {
        return R.layout.activity_wechat_bind_phone
    }

}
