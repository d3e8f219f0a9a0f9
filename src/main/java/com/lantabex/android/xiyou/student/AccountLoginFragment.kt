/*
 * Runs the account-and-password login screen and routes the user once the server accepts them. A
 * login tap checks the inputs and locks the button. It then chains two requests: `login` returns a
 * token, and `userInfoOld` uses that token to fetch the user. If the user has no phone number, a
 * `SetPhoneFragment` is added; otherwise `loginFinished` saves the token and picks the next
 * activity. Both callbacks extend `AutoLoginErrorResultCallback`, so a failure at either step
 * shows the server message and unlocks the button.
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
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.rengwuxian.materialedittext.MaterialEditText
import com.lantabex.android.xiyou.GuideActivity
import com.lantabex.android.xiyou.R
import com.elvavio.android.app.ui.LoginActivity2
import com.elvavio.android.app.ui.SetPhoneFragment
import com.lantabex.android.xiyou.teacher.MainActivity
import com.elvavio.android.app.model.Result
import com.lantabex.android.xiyou.teacher.ResultCallback
import com.jalsatix.android.Si
import com.jalsatix.android.isTrimEmpty
import org.jetbrains.anko.bundleOf

/**
 * Account/password login screen; its buttons delegate to the hosting LoginActivity2, so it must
 * only be attached to that activity or the casts throw.
 */
class AccountLoginFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_login, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.forget_password).setOnClickListener {
            (activity as LoginActivity2).goFindPassword()
        }
        view.findViewById<MaterialEditText>(R.id.password).setOnFocusChangeListener { _, hasFocus ->
            (activity as LoginActivity2).passwordHasFocus(hasFocus)
        }
        view.findViewById<TextView>(R.id.code_login).setOnClickListener {
            (activity as LoginActivity2).codeLogin()
        }
        view.findViewById<TextView>(R.id.school_num_login).setOnClickListener {
            (activity as LoginActivity2).schoolNumLogin()
        }
        // 账号密码登录
        view.findViewById<TextView>(R.id.login).setOnClickListener {
            val account = view.findViewById<MaterialEditText>(R.id.account).text.toString()
            val password = view.findViewById<MaterialEditText>(R.id.password).text.toString()
            if (!account.isTrimEmpty() && !password.isTrimEmpty()) {
                // The button stays disabled until the second request succeeds or either request
                // fails, which blocks a second tap from sending duplicate requests.
                view.findViewById<TextView>(R.id.login).text = "登录中..."
                view.findViewById<TextView>(R.id.login).isEnabled = false

                KeyboardUtils.hideSoftInput(activity)

                Si.getInstance().service.login(account, password).enqueue(object : AutoLoginErrorResultCallback(view) {
                    override fun onResponse(loginResult: Result<Any>) {
                        // 获得用户信息
                        Si.getInstance().service.userInfoOld(loginResult.token).enqueue(object : AutoLoginErrorResultCallback(view) {
                            override fun onResponse(result: Result<Any>) {
                                resetLoginBtn()
                                // 没有绑定手机号
                                if (result.user?.mobile.isTrimEmpty()) {
                                    ToastUtils.showShort("请绑定手机号")
                                    childFragmentManager.beginTransaction().add(R.id.set_phone_container, SetPhoneFragment().apply {
                                        arguments = bundleOf("token" to loginResult.token)
                                    }).addToBackStack(null).commit()
                                    return
                                }

                                loginFinished(result, loginResult.token)
                            }
                        })
                    }
                })
            } else {
                ToastUtils.showShort("账号或者密码不能为空")
            }
        }
        // Credentials passed in the arguments are filled into the fields and submitted by
        // simulating a tap. Auto-login therefore goes through the same empty check and request
        // chain as a manual tap. It runs only when both values are present.
        val account = arguments?.getString("account")
        val password = arguments?.getString("password")
        if (!account.isTrimEmpty() && !password.isTrimEmpty()) {
            view.findViewById<MaterialEditText>(R.id.account).setText(account)
            view.findViewById<MaterialEditText>(R.id.password).setText(password)
            performLogin()
        }
    }


    /**
     * Stores the token before navigating. For user type 1 it opens `MainActivity`. For type 2 it
     * opens `GuideActivity` once, while `FIRST_START` is still at its default of true, and
     * `StudentMainActivity` after that. Any other type, or a null user, starts nothing, but the
     * login activity still finishes.
     */
    private fun loginFinished(result: Result<Any>, token: String) {
        SPUtils.getInstance().put("token", token)
        val user = result.user
        when (user?.userType) {
            1 -> {
                ActivityUtils.startActivity(MainActivity::class.java)
            }
            2 -> {
                if (SPUtils.getInstance().getBoolean("FIRST_START", true)) {
                    ActivityUtils.startActivity(GuideActivity::class.java)
                    activity?.finish()
                    SPUtils.getInstance().put("FIRST_START", false)
                    return
                }
                ActivityUtils.startActivity(StudentMainActivity::class.java)
            }
        }
        activity?.finish()
    }

    /**
     * Does nothing when the fragment has no view, either before `onCreateView` or after the view
     * is destroyed.
     */
    fun performLogin() {
        view?.apply {
            this.findViewById<TextView>(R.id.login)?.performClick()
        }
    }

    /**
     * Holds the fragment's root view so that callbacks on either request can reach the login
     * button and restore it. Subclasses supply `onResponse` and must call `resetLoginBtn` on
     * success themselves.
     */
    abstract class AutoLoginErrorResultCallback(val view: View) : ResultCallback<Any>() {
        override fun onFailure(code: Int, msg: String) {
            ToastUtils.showShort(msg)
            resetLoginBtn()
        }

        fun resetLoginBtn() {
            view.findViewById<TextView>(R.id.login).run {
                text = "登录"
                isEnabled = true
            }
        }
    }
}
