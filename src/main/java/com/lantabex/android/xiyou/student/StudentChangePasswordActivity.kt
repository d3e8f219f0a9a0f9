/*
 * Provides a password-change form with old, new and repeated new password fields, plus a label
 * beside each field. Three text watchers keep each label visible while its field holds any
 * non-blank text. The confirm button runs a fixed chain of checks, and the first failed check
 * shows a toast and stops. If every check passes, it calls changePassword behind a progress
 * indicator. On success, the screen closes and a sticky ReLogin event is posted on the default
 * EventBus.
 */
package com.lantabex.android.xiyou.student

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.teacher.ReLogin
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.util.onClick
import kotlinx.android.synthetic.main.activity_student_change_password.*
import org.greenrobot.eventbus.EventBus

class StudentChangePasswordActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_change_password)

        StudentActionBarHelper.init(mThis, "修改密码")

        // isTrimEmpty treats whitespace-only text as blank. INVISIBLE, rather than GONE, keeps the
        // label's space so the layout does not shift.
        findViewById<EditText>(R.id.old_password).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (!StringUtils.isTrimEmpty(s.toString())) {
                    findViewById<TextView>(R.id.old_password_hint).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.old_password_hint).visibility = View.INVISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        // This watcher works the same way as the old-password watcher, but for the new password
        // label.
        findViewById<EditText>(R.id.new_password).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (!StringUtils.isTrimEmpty(s.toString())) {
                    findViewById<TextView>(R.id.new_password_hint).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.new_password_hint).visibility = View.INVISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        // This watcher works the same way again, for the repeated password label.
        findViewById<EditText>(R.id.new_password_again).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (!StringUtils.isTrimEmpty(s.toString())) {
                    findViewById<TextView>(R.id.new_password_again_hint).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.new_password_again_hint).visibility = View.INVISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })


        confirmBtn.onClick {
            var oldPassword = findViewById<EditText>(R.id.old_password).text.toString()
            var newPassword = findViewById<EditText>(R.id.new_password).text.toString()
            var againPassword = findViewById<EditText>(R.id.new_password_again).text.toString()
            // These checks use isEmpty, not isTrimEmpty. So "   " gets past the emptiness checks
            // and is stopped later by the pattern, because a space is not in the allowed character
            // set.
            if (StringUtils.isEmpty(oldPassword)) {
                ToastUtils.showShort("请输入原密码")
                return@onClick
            }
            if (StringUtils.isEmpty(newPassword)) {
                ToastUtils.showShort("请输入新密码")
                return@onClick
            }
            if (StringUtils.isEmpty(againPassword)) {
                ToastUtils.showShort("确认输入密码")
                return@onClick
            }
            // The comparison is exact, so "abcd1234" and "abcd1234 " count as different.
            if (newPassword != againPassword) {
                ToastUtils.showShort("两次密码输入不一致")
                return@onClick
            }

            // The lookaheads reject strings made only of digits, only of ASCII letters, or only of
            // CJK characters. The pattern also limits length to 8 to 20 allowed characters. For
            // example, "12345678" and "abcdefgh" fail, "abc123" fails on length, and "abcd1234"
            // passes.
            if (!RegexUtils.isMatch("^(?![0-9]+\$)(?![\\u4e00-\\u9fa5]+\$)(?![a-zA-Z]+\$)[0-9A-Za-z!@#\$%^&*()_+-=,./|\\[\\]{}<>?:;\\'\"`~]{8,20}\$", newPassword)) {
                ToastUtils.showShort("密码应为字母+数字，且长度不少于8位")
                return@onClick
            }

            // Both callbacks dismiss this indicator, so it is never left showing after the request
            // ends.
            ProgressBarHelper.show(mThis)

            Si.getService().changePassword(oldPassword, newPassword).enqueue(object : ResultCallback<Any>() {

                override fun onResponse(result: Result<Any>) {
                    ToastUtils.showShort("密码修改成功,请重新登录")
                    ProgressBarHelper.dismiss(mThis)
                    // The event is sticky, so a subscriber that registers after this activity has
                    // finished still receives ReLogin.
                    finish()
                    EventBus.getDefault().postSticky(ReLogin())
                }


                // The screen stays open with the typed values intact, so the user can correct them
                // and retry.
                override fun onFailure(code: Int, msg: String) {
                    ToastUtils.showShort(msg)
                    ProgressBarHelper.dismiss(mThis)
                }

            })
        }

    }

}
