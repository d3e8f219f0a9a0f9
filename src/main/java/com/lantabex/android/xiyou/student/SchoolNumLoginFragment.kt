/*
 * Logs a user in with an account, a password and a chosen school, then sends them to the right
 * home screen. Tapping the login button checks the input, calls login, and passes the returned
 * token to userInfoOld; the result either opens a phone-binding child fragment or goes to
 * loginFinished. The school picked in SelectSchoolActivity arrives as an EventBus
 * SelectSchoolEvent and is kept in shcool. Account and password arguments start the login on their
 * own. The fragment must sit in a LoginActivity2, since its other links cast the activity to that
 * type.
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
import com.lantabex.android.xiyou.SelectSchoolActivity
import com.lantabex.android.xiyou.SelectSchoolEvent
import com.lantabex.android.xiyou.teacher.MainActivity
import com.elvavio.android.app.model.Result
import com.lantabex.android.xiyou.teacher.ResultCallback
import com.lantabex.android.xiyou.teacher.School
import com.jalsatix.android.Si
import com.jalsatix.android.isTrimEmpty
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.bundleOf

class SchoolNumLoginFragment : Fragment() {

    /**
     * Set only by onSelectSchool here. The login click refuses to go on while it is null.
     */
    var shcool: School? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_school_num_login, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registration must come before any SelectSchoolEvent can be posted, or the picked school
        // is never received. It is paired with the unregister in onDestroy.
        EventBus.getDefault().register(this)
        view.findViewById<TextView>(R.id.forget_password).setOnClickListener {
            (activity as LoginActivity2).goFindPassword()
        }

        view.findViewById<MaterialEditText>(R.id.password).setOnFocusChangeListener { _, hasFocus ->
            (activity as LoginActivity2).passwordHasFocus(hasFocus)
        }
        view.findViewById<TextView>(R.id.code_login).setOnClickListener { (activity as LoginActivity2).codeLogin() }
        view.findViewById<TextView>(R.id.account_login).setOnClickListener { (activity as LoginActivity2).accountLogin() }
        // Tapping the school field opens the picker instead of editing text. The choice comes back
        // through onSelectSchool.
        view.findViewById<MaterialEditText>(R.id.school).setOnClickListener {
            ActivityUtils.startActivity(SelectSchoolActivity::class.java)
        }


        view.findViewById<TextView>(R.id.login).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val account = view.findViewById<MaterialEditText>(R.id.account).text.toString()
                val password = view.findViewById<MaterialEditText>(R.id.password).text.toString()

                // Blank or whitespace-only input stops here, before any network call.
                if (account.isTrimEmpty() || password.isTrimEmpty()) {
                    ToastUtils.showShort("账号或者密码不能为空")
                    return
                }

                if (shcool == null) {
                    ToastUtils.showShort("请选择学校")
                    return
                }

                // The button is disabled while the request runs, so repeated taps cannot send a
                // second login. Both callbacks turn it back on through resetLoginBtn.
                val loginBtn = view.findViewById<TextView>(R.id.login)
                loginBtn.text = "登录中..."
                loginBtn.isEnabled = false

                KeyboardUtils.hideSoftInput(activity)

                // Two calls are chained: the token from login is used to fetch the user's profile.
                // If either call fails, onFailure shows the message and resets the button.
                Si.getInstance().service.login(account, password, shcool?.id)
                        .enqueue(object : AutoLoginErrorResultCallback(view) {
                            override fun onResponse(loginResult: Result<Any>) {

                                Si.getInstance().service.userInfoOld(loginResult.token)
                                        .enqueue(object : AutoLoginErrorResultCallback(view) {
                                            override fun onResponse(result: Result<Any>) {
                                                // The button is reset before branching, so it works
                                                // again both after a phone-binding prompt and after
                                                // a finished login.
                                                resetLoginBtn()
                                                // A user whose mobile number counts as empty under
                                                // isTrimEmpty must bind a phone before finishing.
                                                // The token is handed to SetPhoneFragment instead of
                                                // being saved.
                                                if (result.user?.mobile.isTrimEmpty()) {
                                                    ToastUtils.showShort("请绑定手机号")
                                                    val f = SetPhoneFragment().apply {
                                                        arguments = bundleOf("token" to loginResult.token)
                                                    }
                                                    // Adding to the back stack lets Back remove the
                                                    // phone-binding screen and return to this form.
                                                    childFragmentManager.beginTransaction()
                                                            .add(R.id.set_phone_container, f)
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
        })

        // Prefilled credentials fill the fields and press the button. Unless shcool was set from
        // outside, this stops at the school check.
        val arguments = arguments

        val email = arguments?.getString("account")
        val password = arguments?.getString("password")

        if (!email.isTrimEmpty() && !password.isTrimEmpty()) {
            view.findViewById<MaterialEditText>(R.id.account).setText(email)
            view.findViewById<MaterialEditText>(R.id.password).setText(password)
            performLogin()
        }


    }


    fun loginFinished(result: Result<Any>, token: String) {
        // The token is saved before navigation, whatever the user type.
        SPUtils.getInstance().put("token", token)
        // Type 1 opens the teacher MainActivity, and type 2 opens the student side. Any other
        // type, including a null user, just finishes the activity after the token is saved.
        when (result.user?.userType) {
            1 -> {
                ActivityUtils.startActivity(MainActivity::class.java)
            }
            2 -> {
                // The flag defaults to true, so the first type-2 login shows GuideActivity. It is
                // then set to false, so later logins go straight to StudentMainActivity.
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

    fun performLogin() {
        // Clicking the button in code runs the same checks as a real tap. Nothing happens if the
        // view does not exist yet.
        view?.findViewById<TextView>(R.id.login)?.performClick()
    }


    // Shows the failure message and re-enables the login button.
    abstract class AutoLoginErrorResultCallback(val view: View) : ResultCallback<Any>() {
        override fun onFailure(code: Int, msg: String) {
            ToastUtils.showShort(msg)
            resetLoginBtn()
        }

        fun resetLoginBtn() {
            val loginBtn = view.findViewById<TextView>(R.id.login)
            loginBtn.text = "登录"
            loginBtn.isEnabled = true
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectSchool(event: SelectSchoolEvent) {
        // The school's name is shown in the field, and the school object is kept for the login
        // request.
        view?.findViewById<MaterialEditText>(R.id.school)?.setText(event.school.name)
        shcool = event.school
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

}
