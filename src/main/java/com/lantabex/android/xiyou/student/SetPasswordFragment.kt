/*
 * Finishes a password reset. It reads two password fields and checks that both are filled and
 * equal. It then chains three asynchronous calls: reset the password for the phone number in the
 * arguments, log in with the new password, and fetch user info with the login token. It ends by
 * opening a screen that depends on the user type. Each call starts only from the previous one's
 * onResponse, so the order is fixed, and any failure goes through AutoLoginErrorResultCallback.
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
import com.lantabex.android.xiyou.teacher.MainActivity
import com.elvavio.android.app.model.Result
import com.lantabex.android.xiyou.teacher.ResultCallback
import com.jalsatix.android.Si
import com.jalsatix.android.isTrimEmpty

class SetPasswordFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_set_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // One listener serves both fields. The safe cast means focus changes are ignored unless
        // the host activity is a LoginActivity2.
        val listener = View.OnFocusChangeListener { _, hasFocus ->
            (activity as? LoginActivity2)?.passwordHasFocus(hasFocus)
        }
        view.findViewById<MaterialEditText>(R.id.password_first).onFocusChangeListener = listener
        view.findViewById<MaterialEditText>(R.id.password_second).onFocusChangeListener = listener

        view.findViewById<TextView>(R.id.set).setOnClickListener {
            val ps1 = view.findViewById<MaterialEditText>(R.id.password_first).text.toString()
            val ps2 = view.findViewById<MaterialEditText>(R.id.password_second).text.toString()
            // Input made only of whitespace counts as empty here, but the untrimmed text is what
            // gets compared and sent.
            if (ps1.isTrimEmpty() || ps2.isTrimEmpty()) {
                ToastUtils.showShort("请输入密码")
                return@setOnClickListener
            }
            if (ps1 != ps2) {
                ToastUtils.showShort("两次密码输入不一致")
                return@setOnClickListener
            }

            KeyboardUtils.hideSoftInput(activity)

            // Disabling the button keeps a second tap from starting another chain. On success it
            // stays disabled while the activity is finished, and onFailure re-enables it.
            view.findViewById<TextView>(R.id.set).isEnabled = false
            view.findViewById<TextView>(R.id.set).text = "设置中..."

            // If the arguments or the key are missing, phone is null and is passed on as is.
            val phone = arguments?.getString("phone")
            // Reset the password, then log in with it and load the user info
            Si.getInstance().service.forgetPassword(phone, ps1)
                .enqueue(object : AutoLoginErrorResultCallback(view) {

                    // The reset result is not inspected, so reaching onResponse is enough to go on
                    // to login.
                    override fun onResponse(result: Result<Any>?) {
                        Si.getInstance().service.login(phone, ps1)
                            .enqueue(object : AutoLoginErrorResultCallback(view) {
                                override fun onResponse(loginResult: Result<Any>) {
                                    Si.getInstance().service.userInfoOld(loginResult.token)
                                        .enqueue(object : AutoLoginErrorResultCallback(view) {
                                            override fun onResponse(result: Result<Any>) {
                                                // The token stored later comes from the login
                                                // response, not from the user info.
                                                loginFinished(result, loginResult.token)
                                            }

                                        })


                                }

                            })
                    }
                })
        }
    }

    /**
     * Holds shared failure handling for all three calls, so subclasses supply only onResponse. It
     * keeps the fragment's root view to find the button again.
     */
    abstract class AutoLoginErrorResultCallback(
        val view: View
    ) :
        ResultCallback<Any>() {

        override fun onFailure(code: Int, msg: String) {
            ToastUtils.showShort(msg)
            resetLoginBtn()
        }

        private fun resetLoginBtn() {
            view.findViewById<TextView>(R.id.set).text = "设置"
            view.findViewById<TextView>(R.id.set).isEnabled = true
        }
    }

    /**
     * Saves the token, then routes by userType. Type 1 opens the teacher MainActivity. Type 2
     * opens GuideActivity on a first start and StudentMainActivity otherwise. Any other value,
     * including a null user, just finishes the activity.
     */
    private fun loginFinished(result: Result<Any>, accessToken: String) {
        SPUtils.getInstance().put("token", accessToken)
        val type = result.user?.userType
        when (type) {
            1 -> {
                ActivityUtils.startActivity(MainActivity::class.java)
                activity?.finish()
            }
            2 -> {
                if (SPUtils.getInstance().getBoolean("FIRST_START", true)) {
                    ActivityUtils.startActivity(GuideActivity::class.java)
                    activity?.finish()
                    // A missing flag reads as true, and clearing it here means only the first
                    // type-2 login shows the guide.
                    SPUtils.getInstance().put("FIRST_START", false)
                } else {
                    ActivityUtils.startActivity(StudentMainActivity::class.java)
                    activity?.finish()
                }
            }
            else -> activity?.finish()
        }
    }
}
