/*
 * The login screen uses one pair of text fields for three login kinds. The mode field records
 * which kind is showing. showMode sets it, and the login button reads it to choose its message and
 * checks. Every mode goes through the same LoginHelper.login(account, password) call. WeChat login
 * sends an authorisation request; the answer arrives later as a WeiXinLoginEvent. onWeiXinLogin
 * then either logs in or opens WechatBindPhoneActivity. This screen closes whenever a screen
 * opened for a result returns RESULT_OK.
 */
package com.elvavio.android.app.ui

import android.content.Intent
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.R
import com.jalsatix.android.Si
import com.elvavio.android.app.event.WeiXinLoginEvent
import com.elvavio.android.app.helper.CheckHelper
import com.elvavio.android.app.helper.LoginHelper
import com.elvavio.android.app.helper.MobileHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.app.model.WechatHasBindResponse
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.util.onClick
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.android.synthetic.main.activity_login2.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 登录页: 账号密码、验证码、学号登录, 以及微信登录
 */
class LoginActivity2 : BaseActivity() {

    /**
     * Used only on this screen. It decides which empty-field message appears and whether the
     * mobile format is checked.
     */
    private var mode = MODE_ACCOUNT

    override fun onGetContentView() = R.layout.activity_login2

    override fun onInitView() {
        super.onInitView()
        // Called first so the hints and buttons start in account mode, whatever the layout itself
        // shows.
        accountLogin()
        forget_password.onClick { goFindPassword() }
        account_login.onClick { accountLogin() }
        code_login.onClick { codeLogin() }
        school_num_login.onClick { schoolNumLogin() }
        register.onClick { ActivityUtils.startActivity(RegisterActivity2::class.java) }
        wechat_login.onClick { weiXinLogin() }
        passwordEdt.setOnFocusChangeListener { _, hasFocus -> passwordHasFocus(hasFocus) }

        get_code.onClick {
            val mobile = accountEdt.text.toString()
            if (MobileHelper.isMobileCorrect(mobile)) {
                // The button stays disabled while the request is pending, so a second tap cannot
                // send another code. Both the response and the failure re-enable it. When the
                // number fails the format check, no request is sent.
                get_code.isEnabled = false
                Si.service.loginCode(mobile).enqueue(object : ResultCallback<Any>() {
                    override fun onResponse(result: Result<Any>) {
                        get_code.isEnabled = true
                        ToastUtils.showShort("验证码已发送!")
                    }

                    override fun onFailure(code: Int, msg: String) {
                        get_code.isEnabled = true
                        ToastUtils.showShort(msg)
                    }
                })
            }
        }

        loginBtn.onClick {
            val account = accountEdt.text.toString()
            val password = passwordEdt.text.toString()
            // The wording of the empty-field message follows the current mode.
            if (CheckHelper.isTextNullOrEmpty(account, password)) {
                ToastUtils.showShort(if (mode == MODE_CODE) "手机号或者验证码不能为空" else "账号或者密码不能为空")
            } else if (mode != MODE_CODE || MobileHelper.isMobileCorrect(account)) {
                LoginHelper.login(mThis, account, password)
            }
        }
    }

    /** 请求微信授权, 微信的回复由 WXEntryActivity 处理 */
    fun weiXinLogin() {
        val api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", true)
        api.registerApp("YOUR_WEIXIN_APP_ID")
        api.sendReq(SendAuth.Req().apply {
            scope = "snsapi_userinfo"
            state = "login"
        })
    }

    fun goFindPassword() {
        ActivityUtils.startActivity(ForgetPasswordActivity::class.java)
    }

    /** 输入密码时收起标志, 给键盘让出位置 */
    fun passwordHasFocus(hasFocus: Boolean) {
        logo.visibility = if (hasFocus) View.GONE else View.VISIBLE
    }

    fun accountLogin() = showMode(MODE_ACCOUNT, "账号/手机号", "密码")

    fun codeLogin() = showMode(MODE_CODE, "手机号", "验证码")

    fun schoolNumLogin() = showMode(MODE_SCHOOL_NUM, "学号", "密码")

    private fun showMode(mode: Int, accountHint: String, passwordHint: String) {
        this.mode = mode
        accountEdt.hint = accountHint
        passwordEdt.hint = passwordHint
        // The password field is cleared on every switch, so a password never carries over as a
        // code and the reverse.
        passwordEdt.setText("")
        get_code.visibility = if (mode == MODE_CODE) View.VISIBLE else View.GONE
        // The link for the current mode is hidden and the other two are shown. The get-code button
        // appears only in code mode.
        account_login.visibility = if (mode == MODE_ACCOUNT) View.GONE else View.VISIBLE
        code_login.visibility = if (mode == MODE_CODE) View.GONE else View.VISIBLE
        school_num_login.visibility = if (mode == MODE_SCHOOL_NUM) View.GONE else View.VISIBLE
    }

    /** 微信授权完成后(WXEntryActivity): 已绑定手机的账号直接登录, 否则去绑定手机号 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWeiXinLogin(event: WeiXinLoginEvent) {
        // A failed or cancelled authorisation stops here with no message.
        if (!event.isSuccess) return
        Si.service.wechatHasBind(event.openId).enqueue(object : ResultCallback<WechatHasBindResponse>() {
            override fun onResponse(result: Result<WechatHasBindResponse>) {
                // An answer without data does nothing.
                val data = result.data ?: return
                // openIdKey is stored on the event, so WechatBindPhoneActivity receives it
                // together with the event.
                event.openIdKey = data.openIdKey
                // Both flags must be true. An account that is unregistered, or registered without
                // a mobile number, goes to binding instead.
                if (data.registered && data.hasMobile) {
                    LoginHelper.login(mThis, openId = data.openIdKey)
                } else {
                    WechatBindPhoneActivity.start(mThis, event, REQUEST_WECHAT_BIND)
                }
            }

            override fun onFailure(code: Int, msg: String) {
                ToastUtils.showShort(msg)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // This ignores the request code. Any result screen that returns RESULT_OK, such as WeChat
        // binding, closes the login screen. A cancelled return keeps it open.
        if (resultCode == RESULT_OK) {
            finish()
        }
    }

    companion object {
        const val MODE_ACCOUNT = 0
        const val MODE_CODE = 1
        const val MODE_SCHOOL_NUM = 2
        const val REQUEST_WECHAT_BIND = 10001
    }
}
