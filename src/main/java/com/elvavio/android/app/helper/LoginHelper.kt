/*
 * Runs two login flows, and both end in loginFinished, which saves the user, starts the main
 * activity and closes the given activity with RESULT_OK. The account flow uses the token from
 * Si.service.login to call userInfoOld, and onLogining can stop it. The mobile flow takes a mobile
 * with a password or code, or an openId, then reads personal info and sends the user to set a
 * password, to bind a mobile, or into the app. The account flow disables the login button while it
 * waits; the mobile flow shows a progress bar instead.
 */
package com.elvavio.android.app.helper

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.student.WebViewActivity
import com.jalsatix.android.Si
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.app.model.User
import com.elvavio.android.app.ui.SetPasswordActivity

object LoginHelper {
    /**
     * Holds the token while the user is sent to the mobile-bind page, and is set back to empty
     * when login finishes with a known mobile.
     */
    var tmptoken = ""

    /** 登录完成，保存用户信息，结束登录界面，跳转主界面 */
    fun loginFinished(activity: Activity?, user: User) {
        // The user is saved before the main activity starts. With a null activity the save and
        // start still happen, but no result is set and nothing is finished.
        UserHelper.save(user)
        XiYouHelper.startMainActivity()
        activity?.setResult(Activity.RESULT_OK)
        activity?.finish()
    }

    /**
     * When CheckHelper.isTextNullOrEmpty reports true, the message is shown and nothing is sent,
     * so the button stays enabled. Otherwise the button goes into its pending state and the two
     * calls run in sequence: login gives a token, and userInfoOld with that token gives the user.
     */
    fun login(activity: FragmentActivity?, loginBtn: TextView, account: String?, password: String?, nullOrEmptyMsg: String = "账号或者密码不能为空", schoolId: Long? = null,
            onPreparing: (() -> Boolean)? = null, onLogining: ((User) -> Boolean)? = null) {
        if (CheckHelper.isTextNullOrEmpty(account, password)) {
            ToastUtils.showShort(nullOrEmptyMsg)
            return
        }

        logining(activity, loginBtn)
        Si.service.login(account!!, password!!).enqueue(object : SiHelper.LoginResultCallback(loginBtn) {
            override fun onResponse(token: String) {
                Si.service.userInfoOld(token).enqueue(object : SiHelper.UserResultCallback(btn) {
                    override fun onResponse(user: User, rawResult: Result<Any>) {
                        // The token from the first response is copied onto the user before
                        // onLogining sees it and before it is saved.
                        user.token = token
                        // 认证完成后返回状态
                        val result = onLogining?.invoke(user)
                        // Only an explicit false stops here and restores the button; a missing
                        // callback yields null and the login finishes.
                        if (result != null && !result) {
                            resetLogin(loginBtn)
                            return
                        }
                        loginFinished(activity, user)
                    }
                })
            }
        })
    }

    /**
     * EditText variant: onPreparing runs first, and a false answer returns before any text is read
     * or the button changes. Otherwise both fields are read as strings and passed to the account
     * overload.
     */
    fun login(activity: FragmentActivity?, loginBtn: TextView, accountEdt: EditText, passwordEdt: EditText, nullOrEmptyMsg: String = "账号或者密码不能为空", schoolId: Long,
            onPreparing: (() -> Boolean)? = null, onLogining: ((User) -> Boolean)? = null) {
        // 判断其他条件
        val blockResult = onPreparing?.invoke()
        if (blockResult != null && !blockResult) {
            return
        }

        login(activity, loginBtn, accountEdt.text.toString(), passwordEdt.text.toString(), nullOrEmptyMsg, schoolId, onPreparing, onLogining)
    }

    /** 登录中界面状态 */
    private fun logining(activity: Activity?, loginBtn: TextView) {
        loginBtn.text = "登录中..."
        loginBtn.isEnabled = false
        // The activity must be non-null here because of the !! applied to it.
        KeyboardUtils.hideSoftInput(activity!!)
    }

    /** 重置登录按钮文字 */
    internal fun resetLogin(loginBtn: TextView) {
        loginBtn.text = "登录"
        loginBtn.isEnabled = true
    }

    /** 切换登录界面 */
    fun showNextLoginFragment(activity: FragmentActivity?, fragment: Fragment) {
        // The four animations cover enter, exit, pop enter and pop exit, and the back stack entry
        // lets Back return to the previous login fragment. A null activity commits nothing.
        activity?.supportFragmentManager?.beginTransaction()
            ?.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out, R.anim.slide_left_in, R.anim.slide_right_out)
            ?.replace(R.id.login_fragment_container, fragment)
            ?.addToBackStack(null)
            ?.commitAllowingStateLoss()
    }

    /**
     * 通过手机号、密码或验证码、openId登录
     */
    fun login(activity: Activity, mobile: String? = null, passwordOrCode: String? = null, openId: String? = null) {
        // The progress bar is dismissed either in onFailure below or once getUserInfoToEnterApp
        // gets its response.
        ProgressBarHelper.show(activity)
        Si.service.login(mobile, passwordOrCode, openId = openId)
                .enqueue(object : ResultCallback<Any>() {
                    override fun onResponse(result: Result<Any>) {
                        // Only the token is carried on from this response.
                        val token = result.token
                        LoginHelper.getUserInfoToEnterApp(token, activity)
                    }

                    override fun onFailure(code: Int, msg: String) {
                        ToastUtils.showShort(msg)
                        ProgressBarHelper.dismiss(activity)
                        KeyboardUtils.hideSoftInput(activity)
                    }
                })
    }

    /**
     * Builds a new User from the personal info fields and the token, then takes exactly one route.
     */
    fun getUserInfoToEnterApp(token: String, activity: Activity) {
        Si.service.getPersonalInfo(token).enqueue(object : ResultCallback<com.lantabex.android.xiyou.teacher.User>() {
            override fun onResponse(result: Result<com.lantabex.android.xiyou.teacher.User>) {
                ProgressBarHelper.dismiss(activity)
                val user = User()
                user.userType = result.data?.userType
                user.status = result.data?.status
                user.mobile = result.data?.mobile
                user.token = token
                // Status 4 is checked first, so such a user goes to SetPasswordActivity even with
                // an empty mobile, and loginFinished is not called on this route.
                if (result.data != null && result.data?.status == 4) {
                    ToastUtils.showShort("请设置密码")
                    SetPasswordActivity.start(activity, user.mobile, token)
                    return
                }
                if (user.mobile.isNullOrEmpty()) {
                    // 绑定手机号
                    tmptoken = token
                    // Every "/api" is removed from Si.baseUrl before open/mobileBind is appended;
                    // for example, a base ending in /api/ becomes one ending in /open/mobileBind.
                    // The result comes back under request code 10006.
                    WebViewActivity.start("${Si.baseUrl.replace("/api", "")}open/mobileBind", activity = activity, requestCode = 10006, token = token)
                } else {
                    tmptoken = ""
                    loginFinished(activity, user)
                }
            }

            // A failure dismisses the progress bar and the keyboard but leaves tmptoken unchanged.
            override fun onFailure(code: Int, msg: String) {
                ToastUtils.showShort(msg)
                ProgressBarHelper.dismiss(activity)
                KeyboardUtils.hideSoftInput(activity)
            }
        })
    }

}
