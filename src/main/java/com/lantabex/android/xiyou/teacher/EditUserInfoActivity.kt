/*
 * Lets the user change one profile value: the "step" extra picks which updateUser argument gets
 * the edited text, and "KEY_INFO" supplies the current value shown for editing. The action bar
 * button validates the text, shows a progress bar, sends the update asynchronously, then closes
 * the screen on success or toasts the server message on failure. Step 2 first asks for
 * confirmation and, on success, posts a sticky ReLogin event through EventBus so a subscriber that
 * registers later still receives it.
 */
package com.lantabex.android.xiyou.teacher

import android.os.Bundle
import android.view.View
import android.widget.EditText

import androidx.appcompat.app.AlertDialog

import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.R
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.teacher.util.TeacherActionBarUtil

import android.content.DialogInterface

import org.greenrobot.eventbus.EventBus

class EditUserInfoActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_user_info)

        val info = findViewById<EditText>(R.id.info)
        // A missing "step" extra reads as -1, which closes the screen at once below.
        val step = intent.getIntExtra("step", -1)
        val data = intent.getStringExtra("KEY_INFO")
        info.setText(data)
        // The cursor goes after the last character. If the "KEY_INFO" extra is absent, data is
        // null and the cursor goes to the start.
        info.setSelection(data?.length ?: 0)//设置光标在最后
        if (step == -1) {
            finish()
            return
        }
        // A step outside 1–3 yields 0 instead of a string resource id, and the click handler's
        // when has no else branch, so such a step sends nothing.
        val actionBarTip = when (step) {
            1 -> {
                R.string.change_name
            }
            2 -> {
                R.string.change_teacher_no
            }
            3 -> {
                R.string.change_email
            }
            else -> {
                0
            }
        }
        TeacherActionBarUtil.init(this, actionBarTip, object : TeacherActionBarUtil.OnBtnClickListener {
            override fun onClick(btn: View) {
                val newValue = info.text.toString()
                // Whitespace-only input counts as empty, so "   " is rejected before any request.
                if (StringUtils.isTrimEmpty(newValue)) {
                    ToastUtils.showShort(R.string.please_input_new_name)
                    return
                }
                // The comparison is on untrimmed text, so "Li " differs from "Li" and is sent.
                if (newValue == data) {
                    ToastUtils.showShort(R.string.twice_same_error)
                    return
                }
                when (step) {
                    1 -> {
                        //修改姓名
                        ProgressBarHelper.show(this@EditUserInfoActivity)
                        // Step 1 sends the new value as the first argument with the rest null, so
                        // only that field is updated; both callbacks dismiss the progress bar
                        // shown just before.
                        Si.getService().updateUser(newValue, null, null, null, null).enqueue(object : ResultCallback<Any>() {
                            override fun onResponse(result: Result<Any>) {
                                ProgressBarHelper.dismiss(this@EditUserInfoActivity)
                                ToastUtils.showShort("修改成功!")
                                finish()
                            }

                            override fun onFailure(code: Int, msg: String) {
                                ProgressBarHelper.dismiss(this@EditUserInfoActivity)
                                ToastUtils.showShort(msg)
                            }
                        })
                    }
                    2 -> {
                        //修改职工号
                        val dlg = AlertDialog.Builder(this@EditUserInfoActivity)
                        dlg.setTitle("提示")
                        dlg.setMessage("修改职工号需要重新登录,确定要继续修改吗?")
                        // The request is sent only after the positive button is pressed; the
                        // negative button just closes the dialog.
                        dlg.setPositiveButton(R.string.ok, DialogInterface.OnClickListener { di, i ->
                            ProgressBarHelper.show(this@EditUserInfoActivity)
                            // Step 2 puts the new value in the third argument.
                            Si.getService().updateUser(null, null, newValue, null, null).enqueue(object : ResultCallback<Any>() {
                                override fun onResponse(result: Result<Any>) {
                                    ProgressBarHelper.dismiss(this@EditUserInfoActivity)
                                    ToastUtils.showShort("修改成功!")
                                    // The event is posted before finish() and, being sticky, stays
                                    // held by EventBus for subscribers that register afterwards.
                                    EventBus.getDefault().postSticky(ReLogin())
                                    finish()
                                }

                                override fun onFailure(code: Int, msg: String) {
                                    ProgressBarHelper.dismiss(this@EditUserInfoActivity)
                                    ToastUtils.showShort(msg)
                                }
                            })
                        })
                        dlg.setNegativeButton(R.string.cancel, null)
                        dlg.show()
                    }
                    3 -> {
                        //修改邮箱
                        ProgressBarHelper.show(this@EditUserInfoActivity)
                        // Step 3 puts the new value in the fourth argument.
                        Si.getService().updateUser(null, null, null, newValue, null).enqueue(object : ResultCallback<Any>() {
                            override fun onResponse(result: Result<Any>) {
                                ProgressBarHelper.dismiss(this@EditUserInfoActivity)
                                ToastUtils.showShort("修改成功!")
                                finish()
                            }

                            override fun onFailure(code: Int, msg: String) {
                                ProgressBarHelper.dismiss(this@EditUserInfoActivity)
                                ToastUtils.showShort(msg)
                            }
                        })
                    }
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Hides the soft keyboard that the EditText may have left open when the screen is torn
        // down.
        KeyboardUtils.hideSoftInput(mThis)
    }
}
