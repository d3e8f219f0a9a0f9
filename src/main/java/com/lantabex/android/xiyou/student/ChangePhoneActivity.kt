/*
 * Runs the first step of changing the account's phone number: it checks the current number with an
 * SMS code, then opens the second step. Startup shows a progress bar and fetches user info, which
 * fills phoneNumber, displays it and attaches the get-code handler. A get-code tap requests an SMS
 * code and starts a countdown through CaptchaUtil, which drives the button's label and enabled
 * state. The next button sends the typed code with phoneNumber and, on success, opens
 * ChangePhoneStep2Activity. A RESULT_OK from that step is passed back to this screen's caller, and
 * this screen closes.
 */
package com.lantabex.android.xiyou.student

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.teacher.CaptchaUtil
import com.lantabex.android.xiyou.teacher.User
import com.jalsatix.android.Si
import com.jalsatix.android.isTrimEmpty
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.util.onClick
import kotlinx.android.synthetic.main.activity_change_phone.*

class ChangePhoneActivity : BaseActivity() {

    // Stays null until the user-info response sets it from the cellphone field; both the code
    // request and the verification send it.
    var phoneNumber: String? = null

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_phone)

        StudentActionBarHelper.init(mThis, "更改手机号")

        // Dismissed only when user info arrives; if that call fails, the screen closes instead.
        ProgressBarHelper.show(mThis)

        codeEdt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The hint shows only when the code field holds non-blank text, so whitespace
                // alone counts as empty.
                if (!StringUtils.isTrimEmpty(s.toString())) code_hint.visibility = View.VISIBLE else code_hint.visibility =
                    View.INVISIBLE
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // Countdown listener: a negative value means the countdown is over and the button is
        // enabled again; any other value keeps it disabled and shows that value as seconds.
        CaptchaUtil.register { mill ->
            if (mill < 0) {
                getCode.isEnabled = true
                getCode.text = "获取验证码"
            } else {
                getCode.isEnabled = false
                getCode.text = "$mill" + "秒"
            }
        }

        code_input.visibility = View.VISIBLE

        btn.onClick {
            if (codeEdt.text.toString().isTrimEmpty()) {
                ToastUtils.showShort("请输入验证码")
            } else {
                // Disabled while the request runs; both callbacks restore it.
                btn.isEnabled = false
                btn.text = "验证中..."
                Si.service.verifyOldMobile(phoneNumber!!, codeEdt.text.toString()).enqueue(object : ResultCallback<Any>() {
                    override fun onResponse(result: Result<Any>) {
                        val intent = Intent(mThis, ChangePhoneStep2Activity::class.java)
                        CaptchaUtil.reset()
                        // Request code 666 is never checked; onActivityResult acts only on the
                        // result code.
                        startActivityForResult(intent, 666)
                        btn.isEnabled = true
                        btn.text = "下一步"
                    }

                    override fun onFailure(code: Int, msg: String) {
                        btn.isEnabled = true
                        btn.text = "下一步"
                        ToastUtils.showShort(msg)
                    }
                })
            }
        }

        Si.service.userInfo().enqueue(object : ResultCallback<User>() {
            @SuppressLint("SetTextI18n")
            override fun onResponse(result: Result<User>) {
                phoneNumber = result.data?.cellphone
                phone_num.text = "手机： $phoneNumber"
                // Attached only once user info has arrived, so the code request carries the loaded
                // number.
                getCode.onClick {
                    getCode.text = "获取中..."
                    getCode.isEnabled = false
                    Si.service.changePhoneCode(phoneNumber).enqueue(object : ResultCallback<Any>() {
                        override fun onResponse(result: Result<Any>) {
                            ToastUtils.showShort("验证码已发送!")
                            // The countdown starts only after the server confirms the code was
                            // sent; a failure restores the button at once.
                            CaptchaUtil.start(60)
                        }

                        override fun onFailure(code: Int, msg: String) {
                            getCode.text = "获取验证码"
                            getCode.isEnabled = true
                            ToastUtils.showShort(msg)
                        }
                    })
                }
                ProgressBarHelper.dismiss(mThis)
            }

            override fun onFailure(code: Int, msg: String) {
                ToastUtils.showShort(msg)
                finish()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only RESULT_OK closes this screen. Any other result leaves the user here to try again.
        when (resultCode) {
            Activity.RESULT_OK -> {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the countdown listener so it stops updating this activity's views.
        CaptchaUtil.unregister()
    }
}
