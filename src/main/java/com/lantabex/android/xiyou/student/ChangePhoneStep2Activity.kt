/*
 * Handles the second step of changing a phone number: the user enters a new number, requests a
 * verification code for it, then submits both to bind the number. Each text field shows or hides
 * its hint view depending on whether its content is blank. The code button follows a callback
 * registered with CaptchaUtil, which shows remaining seconds and re-enables the button once the
 * value goes negative. A successful bind returns RESULT_OK, posts a ReLogin event on the default
 * EventBus and closes the screen.
 */
package com.lantabex.android.xiyou.student

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.teacher.CaptchaUtil
import com.lantabex.android.xiyou.teacher.ReLogin
import com.jalsatix.android.Si
import com.jalsatix.android.isTrimEmpty
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.util.onClick
import kotlinx.android.synthetic.main.activity_chang_phone_step2.*
import org.greenrobot.eventbus.EventBus

class ChangePhoneStep2Activity : BaseActivity() {

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chang_phone_step2)

        StudentActionBarHelper.init(mThis, "更改手机号码")

        codeEdt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Any non-blank input shows the hint, while clearing the field or typing only
                // spaces hides it again; INVISIBLE keeps the hint's layout space.
                if (!StringUtils.isTrimEmpty(s.toString())) {
                    code_hint.visibility = View.VISIBLE
                } else {
                    code_hint.visibility = View.INVISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        phoneEdt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (!StringUtils.isTrimEmpty(s.toString())) {
                    phone_hint.visibility = View.VISIBLE
                } else {
                    phone_hint.visibility = View.INVISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        // Values of zero or more are shown as seconds with the button disabled, e.g. 45 becomes
        // "45秒"; any negative value restores the original label and enables the button.
        CaptchaUtil.register {
            if (it < 0) {
                getCode.isEnabled = true
                getCode.text = "获取验证码"
            } else {
                getCode.isEnabled = false
                getCode.text = "${it}秒"
            }
        }
        getCode.onClick {
            val s = phoneEdt.text.toString()
            // The number must be non-blank and match the simple mobile pattern before any request
            // is sent, and the button is disabled during the request to block repeat taps.
            if (!StringUtils.isTrimEmpty(s) && RegexUtils.isMobileSimple(s)) {
                getCode.text = "获取中..."
                getCode.isEnabled = false
                Si.service.requestCodeToNew(s).enqueue(object : ResultCallback<Any>() {
                    override fun onResponse(result: Result<Any>) {
                        ToastUtils.showShort("验证码已发送!")
                        // The 60-second countdown starts only after the server accepts the
                        // request, so a failed send leaves the button usable at once.
                        CaptchaUtil.start(60)
                    }

                    override fun onFailure(code: Int, msg: String) {
                        getCode.text = "获取验证码"
                        getCode.isEnabled = true
                        ToastUtils.showShort(msg)
                    }

                })
            } else {
                ToastUtils.showShort("请输入正确的手机号")
            }

        }

        btn.onClick {
            // Submitting checks only that both fields are non-blank, without the mobile pattern
            // check used when requesting a code.
            if (phoneEdt.text.toString().isTrimEmpty()) {
                ToastUtils.showShort("请输入手机号码")
                return@onClick
            }
            if (codeEdt.text.toString().isTrimEmpty()) {
                ToastUtils.showShort("请输入验证码")
                return@onClick
            }
            btn.isEnabled = false
            btn.text = "绑定中..."
            Si.service.updateMobile(phoneEdt.text.toString(), codeEdt.text.toString())
                    .enqueue(object : ResultCallback<Any>() {
                        override fun onResponse(result: Result<Any>) {
                            ToastUtils.showShort("绑定成功，请重新登录！")
                            // The result is set before finish() so the calling screen receives
                            // RESULT_OK, and ReLogin is posted because the user must sign in again
                            // after the change.
                            setResult(Activity.RESULT_OK)
                            EventBus.getDefault().post(ReLogin())
                            finish()
                        }

                        override fun onFailure(code: Int, msg: String) {
                            // On failure the button and its label are restored so the user can
                            // correct the input and retry.
                            btn.isEnabled = true
                            btn.text = "绑定"
                            ToastUtils.showShort(msg)
                        }
                    })
        }
    }
}
