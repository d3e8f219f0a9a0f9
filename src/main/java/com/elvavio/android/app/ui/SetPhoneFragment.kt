/*
 * Binds a phone number to the account in two steps: request a verification code, then submit the
 * phone number and code. The getCode click checks the number, shows the button as busy and calls
 * requestCodeToNew. On success it starts a 60-second CaptchaUtil countdown, which reaches the
 * button through the listener registered in onInitView. The bind click sends phone, code and an
 * argument token to updateMobile, then finishes login with the user from arguments. onDestroy
 * unregisters the listener.
 */
package com.elvavio.android.app.ui

import android.annotation.SuppressLint
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.teacher.CaptchaUtil
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.CaptchaHelper
import com.elvavio.android.app.helper.CheckHelper
import com.elvavio.android.app.helper.LoginHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.app.model.User
import com.elvavio.android.base.BaseFragment
import com.elvavio.android.student.util.onClick
import kotlinx.android.synthetic.main.fragment_set_phone.view.*

class SetPhoneFragment : BaseFragment() {
    override fun onGetContentView() = R.layout.fragment_set_phone

    @SuppressLint("SetTextI18n")
    override fun onInitView() {
        super.onInitView()

        // Callbacks use view?.let because ticks can arrive after the fragment's view is gone; a
        // null view just skips the update.
        CaptchaUtil.register(object : CaptchaUtil.OnTimeChangeListener {
            override fun onTimeUp() {
                view?.let { CaptchaHelper.resetBtn(it.getCode) }
            }

            override fun onTimeTick(time: Int) {
                view?.let { CaptchaHelper.setBtnGetting(it.getCode, time) }
            }
        })

        requireView().getCode.onClick {
            val phone = requireView().phoneEdt.text.toString()

            // Validation runs before the button changes state, so a bad number leaves the button
            // clickable.
            if (!RegexUtils.isMobileSimple(phone)) {
                ToastUtils.showShort("手机号为空或格式不正确!")
                return@onClick
            }

            CaptchaHelper.setBtnGetting(requireView().getCode)

            Si.service.requestCodeToNew(phone, user.token)
                .enqueue(object : ResultCallback<Any>() {
                    override fun onResponse(result: Result<Any>) {
                        ToastUtils.showShort("验证码已发送!")
                        // The countdown starts only after the server accepts the request; its
                        // ticks and time-up go through the listener registered above.
                        CaptchaUtil.start(60)
                    }

                    override fun onFailure(code: Int, msg: String) {
                        // No countdown was started, so the button is reset right away.
                        view?.let { CaptchaHelper.resetBtn(it.getCode) }
                        ToastUtils.showShort(msg)
                    }
                })
        }

        requireView().bind.onClick {
            val phone = requireView().phoneEdt.text.toString()
            val code = requireView().codeEdt.text.toString()

            if (CheckHelper.isTextNullOrEmpty(phone, code)) {
                ToastUtils.showShort("请输入手机号和验证码")
                return@onClick
            }

            KeyboardUtils.hideSoftInput(activity!!)

            // The button stays disabled until the call returns; only the failure path re-enables
            // it.
            requireView().bind.isEnabled = false
            requireView().bind.text = "绑定中..."

            // The token here comes from the "key_token" argument, while the code request uses
            // user.token.
            Si.service.updateMobile(phone, code, arguments?.getString("key_token"))
                .enqueue(object : ResultCallback<Any>() {

                    override fun onResponse(result: Result<Any>) {
                        ToastUtils.showShort("手机绑定成功")
                        LoginHelper.loginFinished(activity, user)
                    }

                    override fun onFailure(code: Int, msg: String) {
                        ToastUtils.showShort(msg)
                        view?.let {
                            it.bind.text = "绑定"
                            it.bind.isEnabled = true
                        }
                    }
                })
        }
    }

    // The argument is read on every access, and the cast throws if "key_user" is absent.
    val user: User
        get() = arguments?.getSerializable("key_user") as User

    override fun onDestroy() {
        super.onDestroy()

        // This pairs with the register call in onInitView.
        CaptchaUtil.unregister()
    }
}
