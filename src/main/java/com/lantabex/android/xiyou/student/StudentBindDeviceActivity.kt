/*
 * Shows whether this device is bound to the signed-in student account on the server, and lets the
 * user bind it or move the binding to this phone. onCreate sets up the layout, keyboard padding, a
 * countdown display for the SMS code button and a permission request; the permission result then
 * starts bind(). bind() asks the server for the device's status and rebuilds the status text, icon
 * and button handler for that answer. The rebind path requests a code for the account's phone,
 * stores it in phoneNumber and turns the same button into a submit step. After each successful
 * bind, bind() runs again to refresh the screen.
 */
package com.lantabex.android.xiyou.student

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.core.app.ActivityCompat

import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.teacher.CaptchaUtil
import com.lantabex.android.xiyou.teacher.User
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.helper.XiYouHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.util.onClick

import kotlinx.android.synthetic.main.activity_student_bind_device.*

import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.imageResource

class StudentBindDeviceActivity : BaseActivity() {

    /**
     * Empty until the rebind flow gets the account phone from userInfo; the resend button sends
     * whatever value it holds at that moment.
     */
    var phoneNumber = ""

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_bind_device)
        StudentActionBarHelper.init(mThis, "设备绑定")
        // The bind button shows only when the current school reports true; a null school or false
        // hides it.
        if (XiYouHelper.school?.needCheckUuid() == true) {
            btn.visibility = View.VISIBLE
        } else {
            btn.visibility = View.GONE
        }

        device.text = DeviceUtils.getModel()

        // The listener receives the keyboard height. Padding the scroll view by that height and
        // scrolling to the screen height keeps the bottom fields above the keyboard.
        KeyboardUtils.registerSoftInputChangedListener(mThis) {
            scroll_view.bottomPadding = it
            scroll_view.smoothScrollTo(0, ScreenUtils.getScreenHeight())
        }
        codeEdt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The hint shows as soon as any non-blank text is typed. Whitespace-only input
                // keeps it INVISIBLE, so it still takes up layout space.
                if (!StringUtils.isTrimEmpty(s.toString())) {
                    code_hint.visibility = View.VISIBLE
                } else {
                    code_hint.visibility = View.INVISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        // The countdown callback drives the code button: a negative value restores "获取验证码" and
        // enables it. Any other value, for example 42, disables it and shows "42秒".
        CaptchaUtil.register {
            if (it < 0) {
                getCode.isEnabled = true
                getCode.text = "获取验证码"
            } else {
                getCode.isEnabled = false
                getCode.text = "${it}秒"
            }
        }

        // Requests a rebind code for phoneNumber. On success a 60-second countdown starts, and the
        // callback above takes over the button text. On failure the button is re-enabled directly.
        getCode.onClick {
            getCode.text = "获取中..."
            getCode.isEnabled = false
            Si.service.rebindDeviceCode(phoneNumber).enqueue(object : ResultCallback<Any>() {
                override fun onResponse(result: Result<Any>) {
                    ToastUtils.showShort("验证码已发送!")
                    CaptchaUtil.start(60)
                }

                override fun onFailure(code: Int, msg: String) {
                    getCode.text = "获取验证码"
                    getCode.isEnabled = true
                    ToastUtils.showShort(msg)
                }
            })
        }

        // The result handler below never checks request code 666, so it reacts to any permission
        // result delivered to this activity.
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE), 666)

    }

    /**
     * An empty grantResults array does nothing, so the screen stays up without ever querying the
     * binding status.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Any denied permission closes the screen; only when all are granted does bind() start,
        // once.
        if (grantResults.isNotEmpty()) {
            if (grantResults.any { it != PackageManager.PERMISSION_GRANTED }) {
                ToastUtils.showShort("禁止权限将无法使用绑定功能,请到设置里手动开启")
                finish()
            } else {
                bind()
            }
        }
    }

    /**
     * Each call sends a new status query keyed by this device's unique ID. Button handlers are
     * assigned again for whichever state comes back.
     */
    internal fun bind() {
        ProgressBarHelper.show(mThis)
        // Hidden on every query. Only the else branch, a status other than 0 or 1, shows it again.
        changeTxt.visibility = View.GONE
        Si.service.isBindDevice(DeviceUUID(mThis).getUniqueID()).enqueue(object : ResultCallback<Int>() {
            override fun onResponse(result: Result<Int>) {
                ProgressBarHelper.dismiss(mThis)
                // The code entry area and default icon are reset before the branch. Case 0 then
                // swaps in its own icon, while the other cases keep this one.
                code_input.visibility = View.GONE
                icon.imageResource = R.drawable.ic_ea1
                // A null data value falls through to else, as does any number besides 0 and 1.
                // That branch shows the device as bound with the button disabled.
                when (result.data) {
                    0 -> {
                        icon.imageResource = R.drawable.ic_ac2
                        status.text = "未绑定设备"
                        btn.text = "绑定"
                        btn.isEnabled = true
                        btn.onClick {
                            btn.text = "绑定中..."
                            btn.isEnabled = false
                            // This first-time bind sends "0" and no phone or code. On success,
                            // bind() re-queries so the screen moves to the bound state.
                            Si.service.bindDevice(
                                    DeviceUUID(mThis).getUniqueID(),
                                    DeviceUtils.getModel(),
                                    "Android",
                                    Build.VERSION.RELEASE,
                                    "0").enqueue(object : ResultCallback<Any>() {
                                override fun onResponse(result: Result<Any>) {
                                    ToastUtils.showShort("绑定成功")
                                    btn.text = "绑定"
                                    btn.isEnabled = true
                                    bind()
                                }

                                override fun onFailure(code: Int, msg: String) {
                                    btn.text = "绑定"
                                    btn.isEnabled = true
                                    ToastUtils.showShort(msg)
                                }
                            })
                        }
                    }
                    1 -> {
                        status.text = "设备已绑定"
                        btn.text = "更换手机"
                        btn.isEnabled = true
                        btn.onClick {
                            ProgressBarHelper.show(mThis)
                            // The phone number is not cached, so it is fetched from the account
                            // profile each time "更换手机" is tapped. The non-null assertion throws if
                            // the profile has no cellphone.
                            Si.service.userInfo().enqueue(object : ResultCallback<User>() {
                                override fun onResponse(result: Result<User>) {
                                    val phone = result.data?.cellphone!!
                                    Si.service.rebindDeviceCode(phone).enqueue(object : ResultCallback<Any>() {
                                        override fun onResponse(result1: Result<Any>) {
                                            CaptchaUtil.start(60)
                                            ToastUtils.showShort("短信发送成功")
                                            ProgressBarHelper.dismiss(mThis)
                                            // Storing the number here lets the resend button and
                                            // the bind request below use the same phone the code
                                            // was sent to.
                                            phoneNumber = phone
                                            phoneEdt.text = "已经给您绑定的手机号${result.data?.cellphone}发送验证码"
                                            code_input.visibility = View.VISIBLE
                                            // The button handler is assigned again once the code
                                            // is sent. The next tap checks that codeEdt is not
                                            // empty and submits the code, instead of requesting
                                            // another SMS.
                                            btn.onClick {
                                                if (StringUtils.isEmpty(codeEdt.text.toString())) {
                                                    ToastUtils.showShort("请输入验证码")
                                                } else {
                                                    btn.text = "绑定中..."
                                                    btn.isEnabled = false
                                                    // The rebind request sends "1" together with the
                                                    // stored phone and the typed code, unlike the
                                                    // five-argument first bind.
                                                    Si.service.bindDevice(
                                                            DeviceUUID(mThis).getUniqueID(),
                                                            DeviceUtils.getModel(),
                                                            "Android",
                                                            Build.VERSION.RELEASE,
                                                            "1",
                                                            phoneNumber,
                                                            codeEdt.text.toString()).enqueue(object : ResultCallback<Any>() {
                                                        override fun onResponse(result: Result<Any>) {
                                                            ToastUtils.showShort("绑定成功")
                                                            btn.text = "更换手机"
                                                            // The button is left disabled here. The bind() call
                                                            // that follows sets its text, enabled state and
                                                            // handler from the fresh server status.
                                                            btn.isEnabled = false
                                                            bind()
                                                        }

                                                        override fun onFailure(code: Int, msg: String) {
                                                            btn.text = "更换手机"
                                                            btn.isEnabled = true
                                                            ToastUtils.showShort(msg)
                                                        }

                                                    })
                                                }
                                            }

                                        }

                                        // If sending the code fails, the button keeps its "更换手机"
                                        // handler, so the user can tap again to retry the whole
                                        // profile-and-code sequence.
                                        override fun onFailure(code: Int, msg: String) {
                                            ToastUtils.showShort(msg)
                                            ProgressBarHelper.dismiss(mThis)
                                        }

                                    })

                                }

                                override fun onFailure(code: Int, msg: String) {
                                    ToastUtils.showShort(msg)
                                    ProgressBarHelper.dismiss(mThis)
                                }
                            })

                        }
                    }
                    else -> {
                        changeTxt.visibility = View.VISIBLE
                        status.text = "设备已绑定"
                        btn.isEnabled = false
                    }
                }
            }

            // A failed status query closes the activity, because without a known state none of the
            // button paths can be set up.
            override fun onFailure(code: Int, msg: String) {
                ToastUtils.showShort(msg)
                ProgressBarHelper.dismiss(mThis)
                finish()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the countdown callback registered in onCreate, so later ticks no longer reach
        // this activity's views.
        CaptchaUtil.unregister()
    }
}
