/*
 * Runs a password reset: a phone number obtains a verification code, then the code and a
 * twice-typed new password reset the password. The code button follows a shared countdown that is
 * registered here and released in onDestroy. Resetting chains two requests, a code check and then
 * a password change, through a common failure handler that re-enables the confirm button.
 */
package com.elvavio.android.app.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.widget.TextView
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.student.StudentActionBarHelper
import com.lantabex.android.xiyou.teacher.CaptchaUtil
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.CaptchaHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.util.onClick
import kotlinx.android.synthetic.main.activity_forget_password.*
import org.jetbrains.anko.bottomPadding

class ForgetPasswordActivity : BaseActivity() {
    override fun onGetContentView() = R.layout.activity_forget_password
    @SuppressLint("SetTextI18n")
    override fun onInitView() {
        super.onInitView()
        StudentActionBarHelper.init(mThis, "忘记密码")

        // Pads the scroll view's bottom by the soft keyboard height so lower fields can still be
        // scrolled into view while typing.
        KeyboardUtils.registerSoftInputChangedListener(mThis as Activity){ height ->
            scroll_view.bottomPadding = height
        }

        // The listener only repaints getCode, showing each tick's remaining time and resetting the
        // button at the end; the countdown starts only after a code request succeeds.
        CaptchaUtil.register(object : CaptchaUtil.OnTimeChangeListener{
            override fun onTimeTick(time: Int) {
                CaptchaHelper.setBtnGetting(getCode, time)
            }

            override fun onTimeUp() {
                CaptchaHelper.resetBtn(getCode)
            }
        })

        getCode.onClick {
            val phone = phoneEdt.text.toString()
            if( !RegexUtils.isMobileSimple(phone)){
                ToastUtils.showShort("请输入正确的手机号")
                return@onClick
            }

            // Marks the button busy before the call; onFailure undoes this, while success hands
            // the button to the countdown started with 60.
            CaptchaHelper.setBtnGetting(getCode)
            Si.service.forgetPasswordRequestCode(phone).enqueue(object : ResultCallback<Any>(){
                override fun onResponse(result: Result<Any>) {
                    ToastUtils.showShort("验证码已发送")
                    CaptchaUtil.start(60)
                }

                override fun onFailure(code: Int, msg: String) {
                    CaptchaHelper.resetBtn(getCode)
                    ToastUtils.showShort(msg)
                }
            })
        }

        confirmBtn.onClick {
            val phone = phoneEdt.text.toString()
            val code = codeEdt.text.toString()
            val newPassword = passwordFirstEdt.text.toString()
            val newPasswordSecond = passwordSecondEdt.text.toString()
            if( StringUtils.isEmpty(phone) ){
                ToastUtils.showShort("请输入手机号")
                return@onClick
            }
            if( StringUtils.isEmpty(code) ){
                ToastUtils.showShort("请输入验证码")
                return@onClick
            }
            if(  StringUtils.isEmpty(newPassword) ){
                ToastUtils.showShort("请输入新密码")
                return@onClick
            }
            if( StringUtils.isEmpty(newPasswordSecond) ){
                ToastUtils.showShort("确认输入密码")
                return@onClick
            }
            if( newPassword != newPasswordSecond ){
                ToastUtils.showShort("两次密码输入不一致")
                return@onClick
            }
            // Requires 8 to 20 characters from the listed set and rejects passwords made only of
            // digits or only of ASCII letters; for example abcdefgh fails while abcd1234 passes.
            if (!RegexUtils.isMatch("^(?![0-9]+\$)(?![一-龥]+\$)(?![a-zA-Z]+\$)[0-9A-Za-z!@#\$%^&*()_+-=,./|\\[\\]{}<>?:;'\"`~]{8,20}\$", newPassword)) {
                ToastUtils.showShort("密码应为字母+数字，且长度不少于8位")
                return@onClick
            }

            // Disabling the button blocks repeated taps while the two chained requests are in
            // flight; only the shared onFailure re-enables it.
            confirmBtn.text = "密码重置中..."
            confirmBtn.isEnabled = false

            // Verify the code first, then reset the password
            val call = Si.service.forgetPasswordCodeEquals(phone, code)
            call.enqueue(object : ForgetPassswordResultCallback(confirmBtn){
                override fun onResponse(result: Result<Any>) {
                    // Sent only after the code check succeeds; on success the screen closes
                    // without restoring the button.
                    Si.service.forgetPassword(phone = phone, password = newPassword).enqueue(object : ForgetPassswordResultCallback(confirmBtn){
                        override fun onResponse(result: Result<Any>) {
                            ToastUtils.showShort("密码重置成功,请重新登录")
                            finish()
                        }
                    })
                }
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Balances the register call in onInitView so countdown ticks stop reaching this destroyed
        // screen's button.
        CaptchaUtil.unregister()
    }

    /**
     * Shared by both reset steps: any failure shows the server message and restores the confirm
     * button's label and enabled state.
     */
    abstract class ForgetPassswordResultCallback(private val confirmBtn: TextView) : ResultCallback<Any>(){
        override fun onFailure(code: Int, msg: String) {
            ToastUtils.showShort(msg)
            confirmBtn.text = "确定"
            confirmBtn.isEnabled = true
        }
    }
}
