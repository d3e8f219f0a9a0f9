/*
 * Lets the user bind a mobile number by requesting an SMS code and then submitting the number with
 * that code. The get-code button checks the number and calls requestCode; on success it starts the
 * shared CaptchaUtil countdown. The listener registered in onCreate turns each countdown value
 * into the button's label and enabled state. The action bar button checks both fields and calls
 * updateMobile; on success it finishes and posts a BindPhone event so BindDeviceActivity
 * refreshes. The countdown listener is removed in onDestroy.
 */
package com.lantabex.android.xiyou.teacher

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.R
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.teacher.util.TeacherActionBarUtil
import org.greenrobot.eventbus.EventBus

class BindPhoneActivity : BaseActivity() {

    @SuppressLint("SetTextI18n")
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_phone)
        val phoneEdit = findViewById<EditText>(R.id.phone_edit)
        val codeEdit = findViewById<EditText>(R.id.code)
        val getCode = findViewById<TextView>(R.id.get_code)
        // The action bar button acts as submit, and both fields are read only when it is tapped.
        TeacherActionBarUtil.init(this, R.string.bind_phone, object : TeacherActionBarUtil.OnBtnClickListener {
            override fun onClick(btn: View) {
                val phone = phoneEdit.text.toString()
                val code = codeEdit.text.toString()
                // The number must be non-blank and pass RegexUtils' simple mobile check before any
                // request is sent.
                if (StringUtils.isTrimEmpty(phone) || !RegexUtils.isMobileSimple(phone)) {
                    ToastUtils.showShort("请输入正确手机号")
                    return
                }
                if (StringUtils.isTrimEmpty(code)) {
                    ToastUtils.showShort("请输入验证码")
                    return
                }
                Si.getService().updateMobile(phone, code, null).enqueue(object : ResultCallback<Any>() {
                    override fun onResponse(result: Result<Any>) {
                        ToastUtils.showShort("绑定成功!")
                        // finish() runs before the event is posted, and BindDeviceActivity's
                        // subscriber then fetches the user again.
                        finish()
                        EventBus.getDefault().post(BindPhone())
                    }

                    override fun onFailure(code: Int, msg: String) {
                        ToastUtils.showShort(msg)
                        ProgressBarHelper.dismiss(this@BindPhoneActivity)
                    }
                })
            }
        })
        // register replays the current count once ticking has begun or ended. Reopening this
        // screen mid-countdown therefore shows, for example, 42 seconds with the button disabled.
        // Once the count has gone negative, the replay re-enables the button.
        CaptchaUtil.register { time ->
            if (time < 0) {
                getCode.setEnabled(true)
                getCode.text = "获取验证码"
            } else {
                getCode.setEnabled(false)
                getCode.text = "${time}秒"
            }
        }
        getCode.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val phone = phoneEdit.text.toString()
                if (StringUtils.isTrimEmpty(phone) || !RegexUtils.isMobileSimple(phone)) {
                    ToastUtils.showShort("请输入正确手机号")
                    return
                }
                ProgressBarHelper.show(this@BindPhoneActivity)
                Si.getService().requestCode(phone).enqueue(object : ResultCallback<Any>() {
                    override fun onResponse(result: Result<Any>) {
                        ToastUtils.showShort("验证码已发送")
                        ProgressBarHelper.dismiss(this@BindPhoneActivity)
                        // The countdown starts only after the server accepts the request, so a
                        // failed send leaves the button enabled for another try.
                        CaptchaUtil.start(60)
                    }

                    override fun onFailure(code: Int, msg: String) {
                        ProgressBarHelper.dismiss(this@BindPhoneActivity)
                        ToastUtils.showShort(msg)
                    }
                })
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the singleton's listeners so ticks stop reaching this activity's views. The
        // countdown itself keeps running.
        CaptchaUtil.unregister()
    }
}
