/*
 * Drives a three-step sign-up screen, and one button, next, moves it from step to step. Step one
 * takes the school, phone, SMS code and invite code and checks them on the server. Step two takes
 * a password and checks it only on this device. Step three collects profile fields and calls
 * register. Each step reassigns next's click listener to a closure that captures the values from
 * the earlier steps. The step field gates the exit confirmation in onBackPressed. The school
 * arrives through an EventBus event, and the profile fields come back through onActivityResult.
 */
package com.lantabex.android.xiyou.student

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import android.view.View

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.SelectSchoolActivity
import com.lantabex.android.xiyou.SelectSchoolEvent
import com.lantabex.android.xiyou.teacher.CaptchaUtil
import com.elvavio.android.app.model.Result
import com.lantabex.android.xiyou.teacher.ResultCallback
import com.lantabex.android.xiyou.teacher.School
import com.jalsatix.android.Si
import com.jalsatix.android.bindTextView
import kotlinx.android.synthetic.main.activity_register.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.setBottomPadding

class RegisterActivity : StudentBaseActivity() {
    /**
     * Set only by onSelectSchool; the step-one handler refuses to proceed while it is null, which
     * is what later schoolItem!! reads rely on.
     */
    var schoolItem: School? = null
    //当前的注册步骤
    var step = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        BarUtils.transparentStatusBar(this)
        ActionBarUtil.dismiss(mThis)
        // The listener receives the soft keyboard height, so the content gets that much bottom
        // padding and is scrolled to the screen height to keep the lowest inputs visible above the
        // keyboard.
        KeyboardUtils.registerSoftInputChangedListener(this) {
            content_view.post {
                content_view.setBottomPadding(it)
                content_view.smoothScrollTo(0, ScreenUtils.getScreenHeight())
            }
        }
        //点击登录按钮的 动作
        login.setOnClickListener {
            // Goes through this class's onBackPressed, so on step 1 it simply leaves the screen.
            onBackPressed()
        }

        //点击选择学校
        school.setOnClickListener {
            ActivityUtils.startActivity(SelectSchoolActivity::class.java)
        }
        // The callback drives the code button: a negative value restores the idle label and
        // enables it, and any other value shows it as a seconds countdown with the button
        // disabled, e.g. 42 shows "42秒".
        CaptchaUtil.register {
            if (it < 0) {
                get_code.isEnabled = true
                get_code.text = "获取验证码"
            } else {
                get_code.isEnabled = false
                get_code.text = "${it}秒"
            }
        }
        //输入密码框聚焦时， 图标的状态改变
        val listener = View.OnFocusChangeListener { v, hasFocus ->
            logo.isSelected = hasFocus
        }
        // Both password fields share one listener, so the logo's selected state follows whichever
        // of them has focus.
        password_first.onFocusChangeListener = listener
        password_second.onFocusChangeListener = listener

        //获取验证码
        get_code.setOnClickListener {
            val phone = phone.text.toString()
            // Rejects blank input and anything RegexUtils.isMobileExact does not accept before any
            // request is sent.
            if (StringUtils.isTrimEmpty(phone) || !RegexUtils.isMobileExact(phone)) {
                ToastUtils.showShort("请输入正确的手机号")
                return@setOnClickListener
            }
            get_code.text = "获取中..."
            get_code.isEnabled = false
            // The "已注册" response and onFailure re-enable the button at once; otherwise a
            // countdown tick below zero re-enables it.
            Si.getInstance().service.registerCode(phone).enqueue(object : ResultCallback<Any>() {
                override fun onResponse(result: Result<Any>) {
                    // A message containing "已注册" counts as an existing account, and no countdown
                    // starts; a null msg falls to the else branch and starts the 60-step
                    // countdown.
                    if (result.msg?.contains("已注册") == true) {
                        get_code.text = "获取验证码"
                        get_code.isEnabled = true
                        ToastUtils.showShort(result.msg)
                    } else {
                        ToastUtils.showShort("验证码已发送")
                        CaptchaUtil.start(60)
                    }

                }

                override fun onFailure(code: Int, msg: String) {
                    get_code.text = "获取验证码"
                    get_code.isEnabled = true
                    ToastUtils.showShort(msg)
                }
            })
        }
        //下一步点击
        next.setOnClickListener {
            val phone = phone.text.toString()
            val code = code.text.toString()
            val inviteCode = invite_code.text.toString()
            // Checks run in a fixed order (school, then phone and code, then invite code), so only
            // the first missing item is reported.
            if (schoolItem == null) {
                ToastUtils.showShort("请选择学校")
                return@setOnClickListener
            }
            if (StringUtils.isTrimEmpty(phone) || StringUtils.isTrimEmpty(code)) {
                ToastUtils.showShort("手机号或验证码不能为空")
                return@setOnClickListener
            }
            if (StringUtils.isTrimEmpty(inviteCode)) {
                ToastUtils.showShort("邀请码为必填项")
                return@setOnClickListener
            }
            // The button stays disabled until onResponse or onFailure restores it, which blocks
            // repeat validation requests.
            next.text = "验证中..."
            next.isEnabled = false
            KeyboardUtils.hideSoftInput(this)
            // The validation request is sent 500 ms after the keyboard is hidden, not at the
            // moment of the tap.
            content_view.postDelayed({
                Si.getInstance().service.registerValidate(inviteCode, code, phone, schoolItem!!.id)
                        .enqueue(object : ResultCallback<Boolean>() {
                            override fun onResponse(result: Result<Boolean>?) {
                                //不是学生的话将年级去掉做出相应的显示变化
                                var isStudent = true
                                // Only an explicit false makes the user a non-student; a null
                                // result or null data keeps isStudent true and the grade row
                                // visible.
                                if (result?.data == false) {
                                    isStudent = false
                                    no_title.text = "职工号"
                                    grade_container.visibility = View.GONE

                                }
                                // Any response that reaches onResponse moves the form to step 2,
                                // whatever data holds.
                                register_code_input.visibility = View.GONE
                                set_password_input.visibility = View.VISIBLE
                                next.text = "下一步"
                                next.isEnabled = true
                                step = 2
                                register_title.text = "设置密码"
                                //下一步
                                next.setOnClickListener {
                                    val passwordFirst = password_first.text.toString()
                                    val passwordSecond = password_second.text.toString()
                                    if (StringUtils.isTrimEmpty(passwordFirst) || StringUtils.isTrimEmpty(passwordSecond)) {
                                        ToastUtils.showShort("密码不能为空")
                                        return@setOnClickListener
                                    }
                                    if (passwordFirst != passwordSecond) {
                                        ToastUtils.showShort("两次密码输入不一致")
                                        return@setOnClickListener
                                    }
                                    // Requires at least one digit, at least one letter, and eight
                                    // or more characters from the class: "abc12345" passes, while
                                    // "abcdefgh" (no digit) and "abc1234" (seven characters) fail.
                                    if (!RegexUtils.isMatch("(?=.*\\d)(?=.*[A-z])^[0-9A-z]{8,}\$", passwordFirst)) {
                                        ToastUtils.showShort("密码应为字母+数字的组合且长度不少于8位")
                                        return@setOnClickListener
                                    }
                                    KeyboardUtils.hideSoftInput(this@RegisterActivity)
                                    next.text = "设置中..."
                                    next.isEnabled = false

                                    // No request is made here; after 500 ms the form switches to
                                    // step 3, and the password is sent only with the final
                                    // register call.
                                    next.postDelayed({
                                        register_title.text = "完善资料"
                                        step = 3

                                        set_password_input.visibility = View.GONE
                                        set_info_input.visibility = View.VISIBLE
                                        next.text = "提交"
                                        next.isEnabled = true
                                        // 提交数据
                                        next.setOnClickListener {
                                            val nickName = nick_name.text.toString()
                                            val name = name.text.toString()
                                            if (StringUtils.isTrimEmpty(name)) {
                                                ToastUtils.showShort("请输入姓名")
                                                return@setOnClickListener
                                            }
                                            val sex = sex.text.toString()
                                            if (StringUtils.isTrimEmpty(sex)) {
                                                ToastUtils.showShort("请选择性别")
                                                return@setOnClickListener
                                            }
                                            val no = no.text.toString()
                                            if (StringUtils.isTrimEmpty(no)) {
                                                if (isStudent) {
                                                    ToastUtils.showShort("请输入学号")
                                                } else {
                                                    ToastUtils.showShort("请输入职工号")
                                                }
                                                return@setOnClickListener
                                            }
                                            val clazz = clazz.text.toString()
                                            // Grade is required only for students; for
                                            // non-students an empty grade passes, and an empty
                                            // clazz string is sent to register.
                                            if (StringUtils.isTrimEmpty(clazz) && isStudent) {
                                                ToastUtils.showShort("请输入年级")
                                                return@setOnClickListener
                                            }
                                            KeyboardUtils.hideSoftInput(this@RegisterActivity)
                                            // 0 保密 1 男 2 女
                                            val sexInt = when (sex) {
                                                "男" -> 1
                                                "女" -> 2
                                                else -> 0
                                            }
                                            next.text = "提交中..."
                                            next.isEnabled = false
                                            // Sends the values from all three steps together with
                                            // the selected school's id.
                                            Si.getInstance().service.register(phone, passwordFirst, no, name, inviteCode, clazz, sexInt, nickName, schoolItem!!.id)
                                                    .enqueue(object : ResultCallback<Any>() {
                                                        override fun onResponse(result: Result<Any>?) {
                                                            ToastUtils.showShort("注册成功,请登录")
                                                            // Posts the phone and password from this form just
                                                            // before finish(), for any subscriber of
                                                            // AutoLoginEvent.
                                                            EventBus.getDefault().post(AutoLoginEvent(phone, passwordFirst))
                                                            finish()
                                                        }

                                                        // Restores the submit button so the user can retry
                                                        // without going back through the earlier steps.
                                                        override fun onFailure(code: Int, msg: String) {
                                                            ToastUtils.showShort(msg)
                                                            next.text = "提交"
                                                            next.isEnabled = true
                                                        }
                                                    })
                                        }

                                    }, 500)
                                }
                            }

                            override fun onFailure(code: Int, msg: String) {
                                ToastUtils.showShort(msg)
                                // Leaves step at 1 and keeps the step-one listener, so the same
                                // fields can be corrected and submitted again.
                                next.text = "下一步"
                                next.isEnabled = true
                            }
                        })
            }, 500)

        }
        // Each profile field opens StudentEditInfoActivity with its current text and its own
        // request code; onActivityResult routes the result back by that code.
        name.setOnClickListener {
            StudentEditInfoActivity.start(this, 3, name.text.toString(), 666, "姓名")
        }
        //昵称的点击事件
        nick_name.setOnClickListener {
            StudentEditInfoActivity.start(this, 3, nick_name.text.toString(), 777, "昵称")
        }
        //性别点击
        sex.setOnClickListener {
            StudentEditInfoActivity.start(this, 4, sex.text.toString(), 1000, "性别")
        }
        //学号点击
        no.setOnClickListener {
            StudentEditInfoActivity.start(this, 3, no.text.toString(), 888, "学号")
        }
        //  年级
        clazz.setOnClickListener {
            StudentEditInfoActivity.start(this, 3, clazz.text.toString(), 999, "年级")
        }


    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled edit leaves the field unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        // Maps each request code to the view that opened the editor: 666 name, 777 nick_name, 888
        // no, 999 clazz, 1000 sex; the text comes from the "info" extra, and any other code is
        // ignored.
        when (requestCode) {
            666 -> {
                bindTextView(data?.getStringExtra("info")?.toString(), name)
            }
            777 -> {
                bindTextView(data?.getStringExtra("info")?.toString(), nick_name)
            }
            888 -> {
                bindTextView(data?.getStringExtra("info")?.toString(), no)
            }
            999 -> {
                bindTextView(data?.getStringExtra("info")?.toString(), clazz)
            }
            1000 -> {
                bindTextView(data?.getStringExtra("info")?.toString(), sex)
            }
        }
    }

    override fun overridePendingTransition(enterAnim: Int, exitAnim: Int) {
        // Ignores the animations passed in and always uses R.anim.no for both enter and exit.
        super.overridePendingTransition(R.anim.no, R.anim.no)
    }

    override fun onBackPressed() {
        // After step 1 the user has entered data held only in these views, so leaving requires
        // confirming the dialog; on step 1 the screen closes at once.
        if (step > 1) {
            AlertDialog.Builder(this).setTitle("温馨提示").setMessage("您还没有完成注册，退出会丢失已填写的内容，确定退出吗？")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定") { _, _ ->
                        super.onBackPressed()
                    }
                    .show()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Delivered on the main thread, so it can write to the school view directly; it also sets
     * schoolItem, the value the step-one check tests.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectSchool(event: SelectSchoolEvent) {
        school.setText(event.school.name)
        schoolItem = event.school
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the CaptchaUtil callback set in onCreate, so countdown ticks no longer reach
        // this activity's get_code view.
        CaptchaUtil.unregister()
    }
}
