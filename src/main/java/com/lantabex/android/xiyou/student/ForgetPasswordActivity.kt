/*
 * Runs the student-side forgotten-password screen, where the user requests an SMS code for a phone
 * number and then sets a new password. Watchers on the four inputs show each field's hint only
 * while it holds text, and a countdown callback from CaptchaUtil drives the label and enabled
 * state of the get-code button. On confirm, the form is checked locally, then the server checks
 * the code, and only after that succeeds is the password-change request sent. Each network step
 * disables its button and re-enables it on failure, and onDestroy removes the countdown callback
 * registered in onCreate.
 */
package com.lantabex.android.xiyou.student

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.teacher.CaptchaUtil
import com.elvavio.android.app.model.Result
import com.lantabex.android.xiyou.teacher.ResultCallback
import com.jalsatix.android.Si
import kotlinx.android.synthetic.main.activity_forget_password.*
import org.jetbrains.anko.bottomPadding

class ForgetPasswordActivity : StudentBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget_password)
        ActionBarUtil.init(mThis!!, "忘记密码")
        // While the soft keyboard is open, the scroll view gets bottom padding equal to the
        // keyboard height so the lower fields can scroll above it; scrolling to the screen height
        // pushes the view toward its bottom, and ScrollView limits the target to its scroll range.
        KeyboardUtils.registerSoftInputChangedListener(mThis) { height ->
            scroll_view.bottomPadding = height
            scroll_view.smoothScrollTo(0, ScreenUtils.getScreenHeight())
        }
        phone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // A hint is hidden when the text is empty or only whitespace; INVISIBLE keeps its
            // layout space, so the form does not shift as the user types. The code and both
            // password fields below repeat this pattern.
            override fun afterTextChanged(s: Editable?) {
                if (StringUtils.isTrimEmpty(s.toString())) {
                    phone_hint.visibility = View.INVISIBLE
                } else {
                    phone_hint.visibility = View.VISIBLE
                }
            }

        })
        code.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                if (StringUtils.isTrimEmpty(s.toString())) {
                    code_hint.visibility = View.INVISIBLE
                } else {
                    code_hint.visibility = View.VISIBLE
                }
            }

        })
        password_first.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                if (StringUtils.isTrimEmpty(s.toString())) {
                    password_first_hint.visibility = View.INVISIBLE
                } else {
                    password_first_hint.visibility = View.VISIBLE
                }
            }

        })
        password_second.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                if (StringUtils.isTrimEmpty(s.toString())) {
                    password_second_hint.visibility = View.INVISIBLE
                } else {
                    password_second_hint.visibility = View.VISIBLE
                }
            }

        })
        // The countdown callback treats any negative count as finished and restores the button; 0
        // or more keeps the button disabled and shows the count as seconds.
        CaptchaUtil.register(object : (Int) -> Unit {
            override fun invoke(times: Int) {
                if (times < 0) {
                    get_code.isEnabled = true
                    get_code.text = "获取验证码"
                } else {
                    get_code.isEnabled = false
                    get_code.text = "${times}秒"
                }
            }

        })
        get_code.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val p = phone.text.toString()
                // Blank or non-mobile numbers are rejected before any request, so the button stays
                // enabled and no countdown starts.
                if (StringUtils.isTrimEmpty(p) || !RegexUtils.isMobileExact(p)) {
                    ToastUtils.showShort("请输入正确的手机号")
                    return
                }
                //请求验证码
                get_code.text = "获取中..."
                // The button is disabled while the request is in flight so repeated taps cannot
                // send duplicate requests.
                get_code.isEnabled = false
                Si.getInstance().service.forgetPasswordRequestCode(p).enqueue(object : ResultCallback<Any>() {
                    override fun onResponse(result: Result<Any>) {
                        ToastUtils.showShort("验证码已发送")
                        // On success nothing re-enables the button here; it stays disabled until
                        // the countdown callback receives a negative count.
                        CaptchaUtil.start(60)
                    }

                    // On failure no countdown was started, so the label and enabled state are
                    // restored right away.
                    override fun onFailure(code: Int, msg: String) {
                        get_code.text = "获取验证码"
                        get_code.isEnabled = true
                        ToastUtils.showShort(msg)
                    }

                })

            }

        })

        confirm.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                val p = phone.text.toString()
                val c = code.text.toString()
                val pf = password_first.text.toString()
                val ps = password_second.text.toString()
                // The checks run in field order and stop at the first problem, so only one message
                // is shown per tap.
                if (StringUtils.isEmpty(p)) {
                    ToastUtils.showShort("请输入手机号")
                    return
                }
                if (StringUtils.isEmpty(c)) {
                    ToastUtils.showShort("请输入验证码")
                    return
                }
                if (StringUtils.isEmpty(pf)) {
                    ToastUtils.showShort("请输入新密码")
                    return
                }
                if (StringUtils.isEmpty(ps)) {
                    ToastUtils.showShort("确认输入密码")
                    return
                }
                if (pf != ps) {
                    ToastUtils.showShort("两次密码输入不一致")
                    return
                }
                // The pattern needs at least one digit, at least one character in the A-z range,
                // and 8 or more characters drawn only from 0-9 and A-z: "abc12345" passes, while
                // "abcdefgh" (no digit) and "abc1234" (7 characters) fail.
                if (!RegexUtils.isMatch("(?=.*\\d)(?=.*[A-z])^[0-9A-z]{8,}\$", pf)) {
                    ToastUtils.showShort("密码应为字母+数字的组合且长度少于8位")
                    return
                }
                //提交修改密码
                confirm.text = "密码重置中..."
                confirm.isEnabled = false
                // The code check and the password change are chained, so forgetPassword runs only
                // after forgetPasswordCodeEquals succeeds for the same phone and code.
                Si.getInstance().service.forgetPasswordCodeEquals(p, c).enqueue(object : ResultCallback<Any>() {
                    override fun onResponse(result: Result<Any>) {
                        Si.getInstance().service.forgetPassword(p, pf).enqueue(object : ResultCallback<Any>() {
                            override fun onResponse(result: Result<Any>) {
                                ToastUtils.showShort("密码重置成功,请重新登录")
                                // The activity closes only once both requests have succeeded.
                                finish()
                            }

                            // Either request failing shows the server's message and puts the
                            // confirm button back to its normal state so the user can retry.
                            override fun onFailure(code: Int, msg: String) {
                                ToastUtils.showShort(msg)
                                confirm.text = "确定"
                                confirm.isEnabled = true
                            }

                        })
                    }

                    override fun onFailure(code: Int, msg: String) {
                        ToastUtils.showShort(msg)
                        confirm.text = "确定"
                        confirm.isEnabled = true
                    }

                })
            }

        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // The callback registered in onCreate is dropped here so that later countdown ticks are no
        // longer delivered to this activity's views.
        CaptchaUtil.unregister()
    }
}
