/*
 * Runs the screen where a user types a six-digit SMS code to bind a phone number, with an image
 * captcha added as a second check after some failures. The hidden magicEdt holds the typed digits
 * and mirrors them into six display boxes. Reaching six digits, or four captcha characters with
 * six digits present, calls bindPhone, which sends the new mobile, code, old mobile and captcha
 * text. Failure codes decide whether showSecondCode reveals or refreshes the captcha, and
 * CaptchaUtil drives the resend button's countdown.
 */
package com.elvavio.android.app.ui

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.sobot.chat.SobotApi
import com.sobot.chat.SobotUIConfig
import com.sobot.chat.api.model.Information
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.teacher.CaptchaUtil
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.util.onClick

import kotlinx.android.synthetic.main.activity_bind_phone_for_school_info.*

import okhttp3.ResponseBody

import org.jetbrains.anko.bundleOf

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BindPhoneForSchoolInfoActivity : BaseActivity() {

    /**
     * Six display boxes, filled in order from magicEdt; set in onCreate before any listener reads
     * them.
     */
    private lateinit var codeTxts: MutableList<TextView>
    /**
     * Filled with captchaId from the captcha image's response headers; empty until an image loads.
     */
    var xCaptchaCname = ""
    var captchaId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val mobile = intent.getStringExtra("KEY_MOBILE")
        val oldMobile = intent.getStringExtra("KEY_OLD_MOBILE")
        // 获取所有文本框
        codeTxts =
            arrayListOf(
                codeTxt1,
                codeTxt2,
                codeTxt3,
                codeTxt4,
                codeTxt5,
                codeTxt6,
            )

        // 点击文本框 显示键盘
        codeTxts.forEach {
            // Tapping any box only refocuses the hidden input and raises the keyboard.
            it.onClick {
                showKeyboard()
            }
        }


        // 让输入框只能输入6位数
        magicEdt.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(6))

        // 监听验证码输入
        magicEdt.addTextChangedListener(object : TextWatcher {
            // Redraws all six boxes from scratch on every change, so a deletion also clears the
            // trailing boxes; the length filter keeps the index below six.
            override fun afterTextChanged(s: Editable) {
                codeTxts.forEach {
                    it.text = ""
                }
                s.forEachIndexed { index, c ->
                    codeTxts[index].text = c.toString()
                }
                // When the captcha field is showing but blank, the request is held back; typing
                // four captcha characters later sends it through the second watcher.
                if (s.length == 6) {
                    if (secondCodeEditTxt.isShown && secondCodeEditTxt.editText.text.isEmpty()) {
                        ToastUtils.showShort("请输入图形验证码")
                        return
                    }

                    bindPhone(mobile, s.toString(), oldMobile)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        secondCodeEditTxt.editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // For example, captcha "ab12" with "123456" already typed sends the bind request;
                // a fifth captcha character does not send it again.
                if (s.length == 4 && magicEdt.length() == 6) {
                    bindPhone(mobile, magicEdt.text.toString(), oldMobile)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // 点击返回按钮 关闭页面
        backBtn.onClick {
            KeyboardUtils.hideSoftInput(mThis)
            finish()
        }

        mobileTxt.text = oldMobile
        // 显示验证码键盘
        magicEdt.performClick()


        // 注册 计时器
        CaptchaUtil.register {
            // A negative count is taken as the countdown being over, which re-enables the button;
            // otherwise the label shows the seconds left.
            if (it < 0) {
                retryBtn.isEnabled = true
                retryBtn.text = "重新获取"
            } else {
                retryBtn.isEnabled = false
                retryBtn.text = "重新获取(${it})"
            }
        }

        // 延时启动键盘
        magicEdt.post {
            // Posted to the view's queue, so it runs after onCreate returns.
            showKeyboard()
        }

        noCodeBtn.onClick {
            val info = Information()
            info.appkey = "YOUR_SOBOT_APP_KEY"
            SobotApi.startSobotChat(mThis, info)
            // The title colour is set after the chat has been launched.
            SobotUIConfig.sobot_titleBgColor = com.lantabex.android.xiyou.R.color.J
        }

        retryBtn.onClick {
            ProgressBarHelper.show(mThis)
            // Sends a code to the old number; only a successful send starts the 60-second
            // countdown, and a failure leaves the button as it was.
            Si.service.sendVerificationCode(oldMobile).enqueue(object : ResultCallback<Any>() {
                override fun onResponse(result: Result<Any>) {
                    ProgressBarHelper.dismiss(mThis)
                    CaptchaUtil.start(60)
                }

                override fun onFailure(code: Int, msg: String) {
                    ToastUtils.showShort(msg)
                    ProgressBarHelper.dismiss(mThis)
                }
            })
        }

        // 如果倒计时结束 则重新发送验证码
        if (!CaptchaUtil.isCounting) {
            // Sends a code automatically when the screen opens, unless an earlier countdown is
            // still running.
            retryBtn.performClick()
        }


    }

    /**
     * The captcha text is always sent, and is empty when no captcha was entered.
     */
    private fun bindPhone(mobile: String, code: String, oldMobile: String) {
        ProgressBarHelper.show(mThis)
        Si.service.bindMobile(
            mobile,
            code,
            oldMobile,
            secondCodeEditTxt.editText.text.toString(),
        ).enqueue(object : ResultCallback<Any>() {
            override fun onResponse(result: Result<Any>) {
                // Only a result of 1 closes the page; any other successful response dismisses the
                // progress bar and shows a message.
                ProgressBarHelper.dismiss(mThis)
                if (result.result == 1) {
                    setResult(RESULT_OK)
                    finish()
                } else {
                    ToastUtils.showShort("绑定失败")
                }
            }

            override fun onFailure(code: Int, msg: String) {
                ProgressBarHelper.dismiss(mThis)
                // Clearing the digits also empties the boxes through the watcher, and at length
                // zero no request follows.
                magicEdt.setText("")
                when (code) {
                    // For 50006, a visible captcha is treated as wrong and a new image is fetched;
                    // otherwise the captcha is shown for the first time.
                    50006 -> {
                        // 如果获取到验证码错误， 则需要再次srs验证
                        if (secondCodeEditTxt.isShown) {
                            // 如果srs验证码也错了，则需要重新再弹一次
                            ToastUtils.showShort("图形验证码错误")
                            secondCodeImg.performClick() // 重新弹
                        } else {
                            showSecondCode()
                        }
                    }
                    // A 40100 failure shows the captcha directly, whether or not it is already
                    // visible.
                    40100 -> {
                        // 如果提示二次验证码验证超过次数 则需要 再次需要进行 srs验证
                        showSecondCode()
                    }
                    // Codes other than 50006, 40100 and 40101 show the server's message.
                    40101 -> {
                        ToastUtils.showShort("验证码错误")
                    }
                    else -> ToastUtils.showShort(msg)
                }
            }
        })
    }

    /**
     * Passes success from a child screen started with request code 10002 back to this screen's
     * caller.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 10002 && resultCode == RESULT_OK) {
            setResult(RESULT_OK)
            finish()
        }
    }

    /**
     * Reveals the captcha field and makes the image a refresh button; the final click loads the
     * first image.
     */
    private fun showSecondCode() {
        secondCodeEditTxt.visibility = View.VISIBLE
        ToastUtils.showShort("验证码错误次数过多，需要进行图形验证码校验")

        secondCodeImg.onClick {
            ProgressBarHelper.show(mThis)
            Si.service.getResponseBody(Si.baseUrl + "/captcha.jpg")
                .enqueue(object : Callback<ResponseBody> {
                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        ProgressBarHelper.dismiss(mThis)
                        // A non-success HTTP status is routed through onFailure, so both paths
                        // dismiss the progress bar and show the same toast.
                        if (response.isSuccessful) {
                            xCaptchaCname = response.headers()["X-Captcha-Cname"] ?: ""
                            captchaId = response.headers()["CaptchaId"] ?: ""
                            // Decodes the body stream straight into the image view.
                            secondCodeImg.setImageBitmap(BitmapFactory.decodeStream(response.body()?.byteStream()))
                        } else onFailure(call, Throwable())
                    }

                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        ProgressBarHelper.dismiss(mThis)
                        ToastUtils.showShort("获取图形验证码失败")
                    }
                })
        }
        // 触发验证码获取
        secondCodeImg.performClick()
    }

    /**
     * Showing the keyboard waits 200 ms after focus is requested.
     */
    private fun showKeyboard() {
        magicEdt.performClick()
        magicEdt.requestFocus()
        contentView.postDelayed({
            KeyboardUtils.showSoftInput(mThis)
        }, 200L)
    }

    override fun onGetContentView() = R.layout.activity_bind_phone_for_school_info

    companion object {
        /**
         * Opens this screen for a result with request code 10005; both numbers travel as extras
         * that onCreate reads.
         */
        fun start(mobile: String, oldMobile: String, activity: Activity) {
            ActivityUtils.startActivityForResult(
                bundleOf("KEY_MOBILE" to mobile, "KEY_OLD_MOBILE" to oldMobile),
                activity,
                BindPhoneForSchoolInfoActivity::class.java,
                10005
            )
        }
    }
}
