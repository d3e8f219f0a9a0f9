/*
 * Sets a new password. The input is first checked locally against a format rule. It is then sent
 * to forgetPassword together with the mobile number and token that start() placed in the intent.
 * On success the user is signed in right away with the new credentials. A toggle button switches
 * the password field between masked and plain text.
 */
package com.elvavio.android.app.ui

import android.app.Activity
import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import android.view.View

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.R
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.LoginHelper
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.util.onClick

import kotlinx.android.synthetic.main.activity_set_password.*

import org.jetbrains.anko.bundleOf

class SetPasswordActivity: BaseActivity() {

    companion object {
        /**
         * Opens the screen for a result with request code 10001. Mobile and token may be null, and
         * they are read back from the extras under the same keys.
         */
        fun start(activity: Activity, mobile:String?, token:String?) {
            ActivityUtils.startActivityForResult(
                bundleOf(
                    "KEY_MOBILE" to mobile,
                    "key_token" to token
                ),
                activity, SetPasswordActivity::class.java,10001)
        }
    }

    override fun onGetContentView(): Int {
        return R.layout.activity_set_password
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        passwordVisibleBtn.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                // The selected state means the password is currently shown. Clicking while
                // selected restores masking, clicking while unselected removes it, and then the
                // state flips.
                if(view.isSelected){

                    passwordEditTxt.editText.transformationMethod = PasswordTransformationMethod()

                }else {
                    passwordEditTxt.editText.transformationMethod = null
                }
                view.isSelected = !view.isSelected
                // Puts the cursor back at the end of the text after the display mode changes.
                passwordEditTxt.editText.setSelection(passwordEditTxt.editText.length())
            }

        });
        confirmBtn.onClick {


            val password = passwordEditTxt.editText.text.toString()
            // Accepts 8 to 20 characters drawn from letters, digits and the listed symbols. The
            // lookaheads reject passwords made only of digits, only of letters, or only of CJK
            // characters. For example, "12345678" and "abcdefgh" fail, while "abc12345" passes.
            if (RegexUtils.isMatch("^(?![0-9]+\$)(?![\u4e00-\u9fa5]+\$)(?![a-zA-Z]+\$)[0-9A-Za-z!@#\$%^&*()_+-=,./|\\[\\]{}<>?:;'\"`~]{8,20}\$",password)){
                ProgressBarHelper.show(mThis)
                val mobile = intent.getStringExtra("KEY_MOBILE")
                // In this callback the progress bar shown above is only dismissed in onFailure.
                Si.service.forgetPassword(intent.getStringExtra("key_token"), intent.getStringExtra("KEY_MOBILE"), password).enqueue(object : ResultCallback<Any>(){
                    override fun onResponse(result: Result<Any>) {
                        // Uses the mobile number read before the request together with the
                        // password that was just accepted.
                        LoginHelper.login(mThis,mobile,password)
                    }

                    override fun onFailure(code: Int, msg: String) {
                        ToastUtils.showShort(msg);
                        ProgressBarHelper.dismiss(mThis);
                    }
                })
            } else {
                ToastUtils.showShort("密码应为字母+数字，且长度不少于8位");
            }

        }
    }


}
