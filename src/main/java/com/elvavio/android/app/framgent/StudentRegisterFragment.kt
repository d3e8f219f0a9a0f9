/*
 * Handles student sign-up by phone. One button asks for an SMS code and starts a countdown that
 * keeps it disabled, a toggle masks or shows the password, and the register button checks the
 * inputs, submits them and logs in on success. Some registration failures reveal a graphic
 * captcha, and loading its image fills the two header fields that every registration call sends.
 * All of this is wired in onActivityCreated, so the fragment's view must already exist then.
 */
package com.elvavio.android.app.framgent

import android.content.DialogInterface
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import android.view.View

import androidx.appcompat.app.AlertDialog

import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.teacher.CaptchaUtil
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.LoginHelper
import com.elvavio.android.app.helper.MobileHelper
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseFragment
import com.elvavio.android.student.util.onClick
import com.elvavio.android.widget.XiYouEditTextView

import kotlinx.android.synthetic.main.fragment_student_register.view.*

import okhttp3.ResponseBody

import org.jetbrains.anko.imageBitmap

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StudentRegisterFragment : BaseFragment() {

    override fun onGetContentView() = R.layout.fragment_student_register

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The listener uses view?. so that ticks arriving after the view is gone are skipped. Each
        // tick keeps the code button disabled and shows the remaining time, and time-up enables
        // the button again.
        CaptchaUtil.register(object : CaptchaUtil.OnTimeChangeListener {
            override fun onTimeUp() {
                view?.getCodeBtn?.isEnabled = true
                view?.getCodeBtn?.text = "获取验证码"
            }

            override fun onTimeTick(time: Int) {
                view?.getCodeBtn?.isEnabled = false
                view?.getCodeBtn?.text = "重新发送($time)"
            }
        })
        view!!.getCodeBtn.onClick {
            val mobileStr = view!!.mobileEditTxt.editText!!.text.toString()
            // An invalid number ends the click before any request is sent or the progress bar is
            // shown.
            if (!MobileHelper.isMobileCorrect(mobileStr)) {
                return@onClick
            }
            ProgressBarHelper.show(activity)
            Si.service.sendCodeByRegister(mobileStr)
                    .enqueue(object : ResultCallback<Int>() {
                        override fun onResponse(result: Result<Int>) {
                            ProgressBarHelper.dismiss(activity)
                            // A nonzero data value means the code was sent, so the 60 passed to
                            // CaptchaUtil.start drives the ticks above. Zero instead opens a
                            // dialog saying the number already exists, and its confirm button only
                            // finishes the host activity.
                            if (result.data != 0) {
                                CaptchaUtil.start(60)
                            } else {
                                AlertDialog.Builder(activity!!)
                                        .setMessage("此手机号码已存在，请前往登录")
                                        .setNegativeButton("取消", null)
                                        .setPositiveButton("立即登录", object : DialogInterface.OnClickListener {
                                            override fun onClick(di: DialogInterface, i: Int) {
                                                activity?.finish()
                                            }
                                        })
                                        .show()
                            }
                        }

                        override fun onFailure(code: Int, msg: String) {
                            ToastUtils.showShort(msg)
                            ProgressBarHelper.dismiss(activity)
                        }
                    })
        }
        view!!.passwordVisibleBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // isSelected marks the plain-text state. The button starts unselected, so the
                // first click removes the mask and selects it, and the next click restores
                // PasswordTransformationMethod and deselects it.
                if (view.isSelected) {
                    this@StudentRegisterFragment.view!!.passwordEditTxt.editText!!.transformationMethod = PasswordTransformationMethod()
                } else {
                    this@StudentRegisterFragment.view!!.passwordEditTxt.editText!!.transformationMethod = null
                }
                view.isSelected = !view.isSelected
                // Moves the cursor back to the end of the text after the transformation change.
                this@StudentRegisterFragment.view!!.passwordEditTxt.editText!!.setSelection(this@StudentRegisterFragment.view!!.passwordEditTxt.editText!!.length())
            }
        })
        view!!.registerAndLoginBtn.onClick {
            val mobileStr = view!!.mobileEditTxt.editText!!.text.toString()
            val codeStr = view!!.codeEditTxt.editText!!.text.toString()
            val passwordStr = view!!.passwordEditTxt.editText!!.text.toString()
            // The graphic code is sent only while its field is on screen; otherwise null is
            // passed.
            val secondCodeStr = if (view!!.secondCodeEditTxt.isShown) view!!.secondCodeEditTxt.editText!!.text.toString() else null
            if (!MobileHelper.isMobileCorrect(mobileStr)) {
                return@onClick
            }
            if (codeStr.isEmpty()) {
                ToastUtils.showShort("请输入验证码")
                return@onClick
            }
            // Accepts 8 to 20 characters from the listed letters, digits and symbols, and the
            // lookaheads reject a password made only of digits or only of ASCII letters, so
            // "abcdefgh" fails while "abcd1234" passes.
            if (!RegexUtils.isMatch("^(?![0-9]+$)(?![一-龥]+$)(?![a-zA-Z]+$)[0-9A-Za-z!@#\$%^&*()_+-=,./|\\[\\]{}<>?:;'\"`~]{8,20}\$", passwordStr)) {
                ToastUtils.showShort("密码应为字母+数字，且长度不少于8位")
                return@onClick
            }
            ProgressBarHelper.show(activity)
            // captchaId is the map key and xCaptchaCname its value; both stay empty until a
            // captcha image has been loaded.
            Si.service.registeredByPhone(mobileStr, codeStr, passwordStr, secondCodeStr, mapOf(captchaId to xCaptchaCname))
                    .enqueue(object : ResultCallback<Any?>() {
                        override fun onResponse(result: Result<Any?>) {
                            ProgressBarHelper.dismiss(activity)
                            // Only a result of 1 calls LoginHelper.login with the same phone and
                            // password; any other result just closes the progress bar.
                            if (result.result == 1) {
                                LoginHelper.login(activity!!, mobileStr, passwordStr)
                            }
                        }

                        override fun onFailure(code: Int, msg: String) {
                            ProgressBarHelper.dismiss(activity)
                            // 40100 always reveals the graphic captcha. 50006 reloads the image if
                            // the captcha is already shown, or reveals it the first time. 40101
                            // and any other code only show a toast, and other codes use the server
                            // message.
                            when (code) {
                                40100 -> showSecondCode()
                                50006 -> if (this@StudentRegisterFragment.view!!.secondCodeEditTxt.isShown) {
                                    ToastUtils.showShort("图形验证码错误")
                                    this@StudentRegisterFragment.view!!.secondCodeImg.performClick()
                                } else {
                                    showSecondCode()
                                }
                                40101 -> ToastUtils.showShort("验证码错误")
                                else -> ToastUtils.showShort(msg)
                            }
                        }

                        // Each call reassigns the image's click listener and clicks it at once so
                        // a fresh image loads; every click requests captcha.jpg under Si.baseUrl.
                        private fun showSecondCode() {
                            this@StudentRegisterFragment.view!!.secondCodeEditTxt.visibility = View.VISIBLE
                            ToastUtils.showShort("验证码错误次数过多，需要进行图形验证码校验")
                            this@StudentRegisterFragment.view!!.secondCodeImg.onClick {
                                ProgressBarHelper.show(activity)
                                Si.service.getResponseBody(Si.baseUrl + "/captcha.jpg")
                                        .enqueue(object : Callback<ResponseBody> {
                                            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                                                ProgressBarHelper.dismiss(activity)
                                                if (response.isSuccessful) {
                                                    // A missing header leaves the field empty, and these
                                                    // values replace any from an earlier image, so the
                                                    // next registration sends the latest pair.
                                                    xCaptchaCname = response.headers().get("X-Captcha-Cname") ?: ""
                                                    captchaId = response.headers().get("CaptchaId") ?: ""
                                                    this@StudentRegisterFragment.view!!.secondCodeImg.imageBitmap = BitmapFactory.decodeStream(response.body()?.byteStream())
                                                } else {
                                                    // Non-2xx responses go to onFailure with a blank
                                                    // Throwable so both paths show the same toast.
                                                    onFailure(call, Throwable())
                                                }
                                            }

                                            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                                                ProgressBarHelper.dismiss(activity)
                                                ToastUtils.showShort("获取图形验证码失败")
                                            }
                                        })
                            }
                            this@StudentRegisterFragment.view!!.secondCodeImg.performClick()
                        }
                    })
        }
    }

    /**
     * Written from the captcha image response headers and read when the registration request is
     * built.
     */
    var xCaptchaCname = ""
    var captchaId = ""
}
