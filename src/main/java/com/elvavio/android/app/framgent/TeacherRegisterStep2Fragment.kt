/*
 * Runs the password step of a teacher registration held inside a TeacherRegisterFragment. The back
 * button hands control to that parent's preStep. The submit button sends the password, together
 * with the mobile, code, data and id taken from this fragment's arguments, through
 * appTeacherSavePass. A progress bar covers the request, and success goes straight into
 * LoginHelper.login with the same mobile and password, so registration and sign-in happen in one
 * tap.
 */
package com.elvavio.android.app.framgent

import android.os.Bundle
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.R
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.LoginHelper
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseFragment
import com.elvavio.android.student.util.onClick
import com.elvavio.android.widget.XiYouEditTextView

class TeacherRegisterStep2Fragment : BaseFragment() {


    override fun onGetContentView() = R.layout.fragment_teacher_register_step_2

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val preStep = requireView().findViewById<TextView>(R.id.preStep)

        // The parent must be a TeacherRegisterFragment; hosting this fragment anywhere else makes
        // this cast fail when the button is tapped.
        preStep.onClick {
            (parentFragment as TeacherRegisterFragment).preStep()
        }


        val registerAndLoginBtn = requireView().findViewById<TextView>(R.id.registerAndLoginBtn)
        registerAndLoginBtn.onClick {
            val passwordEdit =
                requireView().findViewById<XiYouEditTextView>(R.id.passwordEdit).editText
            val password = passwordEdit.text.toString()
            // Only an empty field is refused; a password made of spaces passes this check.
            if (password.isEmpty()) {
                ToastUtils.showShort("请输入密码")
                return@onClick
            }

            // Held in a local so the success callback logs in with the exact value that was sent.
            val mobileStr = arguments?.getString("KEY_MOBILE").toString()

            // Both callbacks dismiss this, so the bar closes on success and on failure alike.
            ProgressBarHelper.show(activity)
            Si.service.appTeacherSavePass(
                arguments?.getLong("id").toString(),
                arguments?.getString("KEY_DATA"),
                mobileStr,
                password,
                arguments?.getString("KEY_CODE")
            )
                .enqueue(object : ResultCallback<Any>() {
                    override fun onResponse(result: Result<Any>) {
                        ProgressBarHelper.dismiss(activity)
                        LoginHelper.login(
                            activity!!,
                            mobileStr,
                            password
                        )
                    }

                    override fun onFailure(code: Int, msg: String) {
                        ProgressBarHelper.dismiss(activity)
                        ToastUtils.showShort(msg)
                    }
                })


        }
    }
}
