/*
 * Runs a login screen where the user signs in with a phone number and an SMS code, inside
 * LoginActivity2. The code button checks the number, asks the service for a code, and then hands a
 * 60-second countdown to CaptchaUtil; the callback registered with CaptchaUtil relabels and
 * enables or disables that button on each tick. The login button sends the phone and code, then
 * uses the returned token to fetch the user's info. Users with status 4 are shown
 * SetPasswordFragment; every other user goes through loginFinished. Both login requests share a
 * callback base that shows the error and restores the login button.
 */
package com.lantabex.android.xiyou.student

import android.os.Bundle
import androidx.fragment.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.rengwuxian.materialedittext.MaterialEditText
import com.lantabex.android.xiyou.GuideActivity
import com.lantabex.android.xiyou.R
import com.elvavio.android.app.ui.LoginActivity2
import com.lantabex.android.xiyou.teacher.CaptchaUtil
import com.lantabex.android.xiyou.teacher.MainActivity
import com.elvavio.android.app.model.Result
import com.lantabex.android.xiyou.teacher.ResultCallback
import com.jalsatix.android.Si
import com.jalsatix.android.isTrimEmpty
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.find

class CodeLoginFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_code_login, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The callback gets the seconds that remain. A negative value means the countdown is over,
        // so the button is enabled again with its default label. Any other value disables the
        // button and shows the count, for example "59秒".
        CaptchaUtil.register { onTime ->
            if (onTime < 0) {
                view.find<TextView>(R.id.get_code).isEnabled = true
                view.find<TextView>(R.id.get_code).text = "获取验证码"
            } else {
                view.find<TextView>(R.id.get_code).isEnabled = false
                view.find<TextView>(R.id.get_code).text = "${onTime}秒"
            }
        }

        view.find<TextView>(R.id.forget_password).setOnClickListener {
            (activity as LoginActivity2).goFindPassword()
        }
        view.find<TextView>(R.id.account_login).setOnClickListener {
            (activity as? LoginActivity2)?.accountLogin()
        }
        view.find<TextView>(R.id.school_num_login).setOnClickListener {
            (activity as LoginActivity2).schoolNumLogin()
        }
        view.find<TextView>(R.id.get_code).setOnClickListener {
            val phone = view.find<MaterialEditText>(R.id.phone).text.toString()
            // A number that is blank after trimming, or that fails the exact mobile-number check,
            // stops here before any network request is made.
            if (isTrimEmpty(phone) || !RegexUtils.isMobileExact(phone)) {
                ToastUtils.showShort("手机号为空或格式不正确!")
                return@setOnClickListener
            }
            // The button is disabled before the request so that more taps cannot send more code
            // requests while this one is pending.
            view.find<TextView>(R.id.get_code).text = "获取中..."
            view.find<TextView>(R.id.get_code).isEnabled = false
            Si.getInstance().service.loginCode(phone).enqueue(object : ResultCallback<Any>() {
                override fun onResponse(result: Result<Any>) {
                    ToastUtils.showShort("验证码已发送!")
                    // The button is not re-enabled on success. From here on its state comes only
                    // from the callback registered with CaptchaUtil above.
                    CaptchaUtil.start(60)
                }

                // On failure the button gets its default label back and is enabled, because no
                // countdown was started.
                override fun onFailure(code: Int, msg: String) {
                    view.find<TextView>(R.id.get_code).text = "获取验证码"
                    view.find<TextView>(R.id.get_code).isEnabled = true
                    ToastUtils.showShort(msg)
                }
            })

        }
        view.find<TextView>(R.id.login).setOnClickListener {
            val phone = view.find<MaterialEditText>(R.id.phone).text.toString()
            val code = view.find<MaterialEditText>(R.id.code).text.toString()
            // Only emptiness is checked here. The phone format is not checked again on login.
            if (isTrimEmpty(phone) || isTrimEmpty(code)) {
                ToastUtils.showShort("手机号或验证码不能为空")
                return@setOnClickListener
            }

            view.find<TextView>(R.id.login).text = "登录中..."
            view.find<TextView>(R.id.login).isEnabled = false
            KeyboardUtils.hideSoftInput(activity)
            Si.getInstance().service.login(phone, code)
                .enqueue(object : AutoLoginErrorResultCallback(view) {
                    override fun onResponse(loginResult: Result<Any>) {
                        // The token from the first response is used for the user-info call and is
                        // passed on to loginFinished. The login button is reset only after this
                        // second response arrives, or when either call fails.
                        Si.getInstance().service.userInfoOld(loginResult.token)
                            .enqueue(object : AutoLoginErrorResultCallback(view) {
                                override fun onResponse(result: Result<Any>) {
                                    resetLoginBtn()
                                    // For status 4 the set-password form is added to
                                    // set_phone_container with the phone as its argument. The
                                    // transaction goes on the back stack, so Back removes the
                                    // form. This path does not save the token.
                                    if (result.user.status == 4) {
                                        ToastUtils.showShort("请设置密码")
                                        childFragmentManager.beginTransaction()
                                            .add(
                                                R.id.set_phone_container,
                                                SetPasswordFragment().apply {
                                                    arguments = bundleOf(
                                                        "phone" to phone
                                                    )
                                                })
                                            .addToBackStack(null)
                                            .commit()
                                    } else {
                                        loginFinished(result, loginResult.token)
                                    }
                                }
                            })
                    }
                })
        }
    }


    /**
     * Saves the token under "token" before routing on userType. Type 1 opens MainActivity and type
     * 2 opens a student screen. Any other type, or a null user, opens nothing, but the activity is
     * still finished.
     */
    fun loginFinished(result: Result<Any>, token: String) {

        SPUtils.getInstance().put("token", token)
        when (result.user?.userType) {
            1 -> {
                ActivityUtils.startActivity(MainActivity::class.java)
            }
            2 -> {
                // A missing FIRST_START counts as true. The flag is written false after the guide
                // starts, so the next login as type 2 opens StudentMainActivity. The return skips
                // the finish at the end because finish was already called here.
                if (SPUtils.getInstance().getBoolean("FIRST_START", true)) {
                    ActivityUtils.startActivity(GuideActivity::class.java)
                    activity?.finish()
                    SPUtils.getInstance().put("FIRST_START", false)
                    return
                } else {
                    ActivityUtils.startActivity(StudentMainActivity::class.java)
                }
            }
        }
        activity?.finish()
    }

    /**
     * Subclasses supply only onResponse. The root view is kept so the login button can be found
     * when it needs to be reset.
     */
    abstract class AutoLoginErrorResultCallback constructor(val view: View) :
        ResultCallback<Any>() {
        override fun onFailure(code: Int, msg: String) {
            ToastUtils.showShort(msg)
            resetLoginBtn()
        }

        fun resetLoginBtn() {
            view.find<TextView>(R.id.login).text = "登录"
            view.find<TextView>(R.id.login).isEnabled = true
        }
    }
}
