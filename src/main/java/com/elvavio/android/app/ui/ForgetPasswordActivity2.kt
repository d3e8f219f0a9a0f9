/*
 * Drives a password-reset screen: the user enters a phone number, requests a verification code,
 * then submits that code with a new password. A successful code request starts a 60-second
 * CaptchaUtil countdown, and the registered listener keeps the code button disabled while it runs.
 * Submitting first checks the code with the server and only then sends the new password, closing
 * the screen when both calls succeed. The progress bar is shown before each request and dismissed
 * in every callback. The countdown listener is registered in onCreate and released in onDestroy.
 */
package com.elvavio.android.app.ui

import android.os.Bundle
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.teacher.CaptchaUtil
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.MobileHelper
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.util.onClick
import kotlinx.android.synthetic.main.activity_forget_password_activityt2.*

class ForgetPasswordActivity2 : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        backBtn.onClick { onBackPressed() }

        // The listener is registered before any click can start a countdown, so every tick finds
        // it. Each tick shows the seconds left, and time-up restores the original label.
        CaptchaUtil.register(object : CaptchaUtil.OnTimeChangeListener {
            override fun onTimeTick(time: Int) {
                getCodeBtn.text = "重新发送(${time})"
                getCodeBtn.isEnabled = false
            }

            override fun onTimeUp() {
                getCodeBtn.text = "获取验证码"
                getCodeBtn.isEnabled = true
            }
        })

        /**
         * 获取验证码
         */
        getCodeBtn.onClick {
            val mobile = mobileEditTxt.editText.text.toString()

            // An invalid number ends the click before any request, so no progress bar or countdown
            // starts.
            if (!MobileHelper.isMobileCorrect(mobile)) {
                return@onClick
            }

            ProgressBarHelper.show(mThis)
            Si.getService().forgetPasswordRequestCode(mobile).enqueue(object : ResultCallback<Any>() {
                override fun onResponse(result: Result<Any>) {
                    // The countdown starts only after the server accepts the request, so a failed
                    // request leaves the button enabled for a retry.
                    CaptchaUtil.start(60)
                    ProgressBarHelper.dismiss(mThis)
                }

                override fun onFailure(code: Int, msg: String) {
                    ProgressBarHelper.dismiss(mThis)
                    ToastUtils.showShort(msg)
                }

            })
        }

        /**
         * 提交修改密码
         */
        confirmBtn.onClick {
            val mobile = mobileEditTxt.editText.text.toString()
            val code = codeEditTxt.editText.text.toString()
            val password = passwordEditTxt.editText.text.toString()

            if (!MobileHelper.isMobileCorrect(mobile)) {
                return@onClick
            }

            if (code.isEmpty()) {
                ToastUtils.showShort("请输入验证码")
                return@onClick
            }

            // The password must be 8 to 20 characters from the listed set and must not be only
            // digits, only letters or only Chinese characters. For example, "abcdefgh" is rejected
            // and "abc12345" is accepted.
            if (!RegexUtils.isMatch("^(?![0-9]+$)(?![\u4e00-\u9fa5]+$)(?![a-zA-Z]+$)[0-9A-Za-z!@#$%^&*()_+-=,./|\\[\\]{}<>?:;'\"`~]{8,20}$", password)) {
                ToastUtils.showShort("密码应为字母+数字，且长度不少于8位")
                return@onClick
            }


            ProgressBarHelper.show(mThis)
            // The reset call runs only inside the verification success callback, so a wrong code
            // never changes the password. The progress bar stays up across both calls.
            Si.getService().forgetPasswordCodeEquals(mobile, code).enqueue(object : ResultCallback<Any>() {
                override fun onResponse(result: Result<Any>) {
                    Si.getService().forgetPassword(mobile = mobile, password = password).enqueue(object : ResultCallback<Any>() {
                        override fun onResponse(result: Result<Any>) {
                            ToastUtils.showShort("密码重置成功,请重新登录")
                            ProgressBarHelper.dismiss(mThis)
                            finish()
                        }

                        override fun onFailure(code: Int, msg: String) {
                            ToastUtils.showShort(msg)
                            ProgressBarHelper.dismiss(mThis)
                        }

                    })
                }

                override fun onFailure(code: Int, msg: String) {
                    ToastUtils.showShort(msg)
                    ProgressBarHelper.dismiss(mThis)
                }

            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releasing the listener stops later ticks from touching this destroyed activity's views.
        CaptchaUtil.unregister()
    }

    override fun onGetContentView(): Int {
        return R.layout.activity_forget_password_activityt2
    }

}
