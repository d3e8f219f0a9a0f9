/*
 * Runs a three-stage phone registration on one screen: captcha validation, password setup, then
 * profile details. Each stage is shown by switching container visibility and giving the next
 * button a new click handler. The step field records the stage for the back-press check. Values
 * from earlier stages (phone, code, invite code, password, isStudent) are captured by nested
 * closures and sent together in one final register call, after which LoginHelper.login runs.
 * Profile fields are edited in StudentEditInfoActivity and routed back by request code, the school
 * arrives through an EventBus subscription, and the captcha countdown runs through CaptchaUtil's
 * listener, registered at init and unregistered in onDestroy.
 */
package com.elvavio.android.app.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.bigkoo.pickerview.OptionsPickerView
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.student.StudentEditInfoActivity
import com.lantabex.android.xiyou.teacher.CaptchaUtil
import com.lantabex.android.xiyou.teacher.School
import com.jalsatix.android.Si
import com.jalsatix.android.bindTextView
import com.elvavio.android.app.SelectedSchoolFinish
import com.elvavio.android.app.helper.CaptchaHelper
import com.elvavio.android.app.helper.CheckHelper
import com.elvavio.android.app.helper.LoginHelper
import com.elvavio.android.app.helper.SiHelper
import com.elvavio.android.app.helper.XiYouHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.util.onClick
import java.util.Calendar
import kotlinx.android.synthetic.main.activity_register.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.setBottomPadding

@SuppressLint("SetTextI18n")
class RegisterActivity : BaseActivity() {

    companion object {
        /**
         * Starts this screen for a result under the caller's request code. Any of the three extras
         * may be null. A non-null mobile locks the phone field in onInitView, and the two WeChat
         * ids are read only when the final register request is built.
         */
        fun start(activity: Activity, wxUId: String?, wxOId: String?, mobile: String?, code: Int) {
            ActivityUtils.startActivityForResult(
                bundleOf(
                    Pair("KEY_WXUID", wxUId),
                    Pair("KEY_WXOID", wxOId),
                    Pair("KEY_MOBILE", mobile)
                ), activity, RegisterActivity::class.java, code
            )
        }
    }

    override fun onGetContentView(): Int = R.layout.activity_register

    /**
     * Taken from XiYouHelper.school when the activity is constructed, then replaced by every
     * SelectedSchoolFinish event. The first stage refuses to continue while it is null.
     */
    var school: School? = XiYouHelper.school


    /**
     * Read only by onBackPressed. It becomes 2 after validation succeeds and 3 after the password
     * is accepted, and nothing here sets it back to 1.
     */
    var step = 1 // 1填写验证码 2设置密码 3完善资料

    override fun onInitView() {
        super.onInitView()
        // Pads content_view by the keyboard height and scrolls toward the bottom so the lower
        // fields stay visible. The post runs the change after the current layout pass.
        KeyboardUtils.registerSoftInputChangedListener(this, object : KeyboardUtils.OnSoftInputChangedListener {
            override fun onSoftInputChanged(height: Int) {
                content_view.post {
                    content_view.setBottomPadding(height)
                    content_view.smoothScrollTo(0, ScreenUtils.getScreenHeight())
                }
            }
        })
        // Goes back through the overridden onBackPressed, so the exit confirmation also applies
        // here once step is above 1.
        loginBtn.onClick {
            onBackPressed()
        }

        // A supplied mobile hides the login button (INVISIBLE keeps its space) and disables the
        // phone field so the number cannot be changed.
        val phone = intent.getStringExtra("KEY_MOBILE")
        if (phone != null) {
            loginBtn.visibility = View.INVISIBLE
            phoneEdt.setText(phone)
            phoneEdt.isEnabled = false
        }
        /**
         * 设置已选中的学校
         */
        onSelectedSchoolFinish(SelectedSchoolFinish(school))


        /**
         * 初始化code
         */
        CaptchaUtil.reset()
        // Countdown ticks relabel getCode with the remaining time, and onTimeUp restores the
        // button.
        CaptchaUtil.register(object : CaptchaUtil.OnTimeChangeListener {
            override fun onTimeUp() {
                CaptchaHelper.resetBtn(getCode)
            }

            override fun onTimeTick(time: Int) {
                CaptchaHelper.setBtnGetting(getCode, time)
            }
        })


        // Both password fields share this listener, so logo's selected state follows whichever
        // field last reported a focus change.
        val onFocusChangeListener = View.OnFocusChangeListener { _, hasForce ->
            logo.isSelected = hasForce
        }
        passwordFirstEdt.onFocusChangeListener = onFocusChangeListener
        passwordSecondEdt.onFocusChangeListener = onFocusChangeListener

        /**
         * 获取验证码
         */
        getCode.onClick {
            val mobile = phoneEdt.text.toString()
            // An invalid number returns before the button state is touched.
            if (!RegexUtils.isMobileSimple(mobile)) {
                ToastUtils.showShort("请输入正确的手机号")
                return@onClick
            }
            // The button enters its getting state before the request, so every callback path below
            // must either restore it or start the countdown.
            CaptchaHelper.setBtnGetting(getCode)
            Si.service.registerCode(mobile).enqueue(object : ResultCallback<Any>() {
                override fun onResponse(result: Result<Any>) {
                    // A response whose message contains "已注册" is treated as a refusal, shown as
                    // a toast, and the button is put back. Any other message, or none, starts the
                    // 60-second countdown.
                    if (null == result.msg || !result.msg!!.contains("已注册")) {
                        ToastUtils.showShort("验证码已发送")
                        CaptchaUtil.start(60)
                    } else {
                        CaptchaHelper.resetBtn(getCode)
                        ToastUtils.showShort(result.msg)
                    }
                }

                override fun onFailure(code: Int, msg: String) {
                    CaptchaHelper.resetBtn(getCode)
                    ToastUtils.showShort(msg)
                }
            })
        }

        // Stage 1 handler. The checks run in the order school, phone and code, invite code, and
        // the first failure shows a toast and stops.
        next.onClick {
            val phone = phoneEdt.text.toString()
            val code = codeEdt.text.toString()
            val inviteCode = inviteCodeEdt.text.toString()
            if (school == null) {
                ToastUtils.showShort("请选择学校")
                return@onClick
            }
            if (CheckHelper.isTextNullOrEmpty(phone, code)) {
                ToastUtils.showShort("手机号或验证码不能为空")
                return@onClick
            }
            if (StringUtils.isTrimEmpty(inviteCode)) {
                ToastUtils.showShort("邀请码为必填项")
                return@onClick
            }

            // The button is disabled for the 500 ms delay and the request, which blocks repeated
            // submissions.
            next.text = "验证中..."
            next.isEnabled = false
            KeyboardUtils.hideSoftInput(this@RegisterActivity)




            // school!! relies on the null check made above when the button was clicked.
            content_view.postDelayed({
                Si.service.registerValidate(inviteCode, code, phone, school!!.id).enqueue(object : SiHelper.RegisterValidate() {
                    // isStudent is captured here and used later: for staff the number label
                    // changes, the grade container is hidden and the profile stage skips the grade
                    // check.
                    override fun onResponse(isStudent: Boolean) {
                        if (!isStudent) {
                            no_title.text = "职工号"
                            grade_container.visibility = View.GONE
                        }
                        register_code_input.visibility = View.GONE
                        set_password_input.visibility = View.VISIBLE
                        next.text = "下一步"
                        next.isEnabled = true
                        step = 2
                        register_title.text = "设置密码"
                        // Stage 2 handler. Its closure holds phone, code, inviteCode and isStudent
                        // from the enclosing scopes.
                        next.onClick {
                            val passwordFirst = passwordFirstEdt.text.toString()
                            val passwordSecond = passwordSecondEdt.text.toString()
                            // Checks run in the order empty, mismatch, pattern, so only the first
                            // problem is reported.
                            if (StringUtils.isTrimEmpty(passwordFirst) || StringUtils.isTrimEmpty(passwordSecond)) {
                                ToastUtils.showShort("密码不能为空")
                                return@onClick
                            }
                            if (passwordFirst != passwordSecond) {
                                ToastUtils.showShort("两次密码输入不一致")
                                return@onClick
                            }


                            // Accepts 8 to 20 characters from digits, Latin letters and the listed
                            // symbols, and the lookaheads reject a password made only of digits or
                            // only of letters. For example, "12345678" and "abcdefgh" fail, while
                            // "abc12345" passes.
                            if (!RegexUtils.isMatch(
                                    "^(?![0-9]+\$)(?![一-龥]+\$)(?![a-zA-Z]+\$)[0-9A-Za-z!@#\$%^&*()_+-=,./|\\[\\]{}<>?:;'\"`~]{8,20}\$",
                                    passwordFirst
                                )
                            ) {
                                ToastUtils.showShort("密码应为字母+数字，且长度不少于8位")
                                return@onClick
                            }

                            /**
                             * 验证出来后设置密码合格即可进入下一步完善资料界面
                             */

                            KeyboardUtils.hideSoftInput(this@RegisterActivity)
                            next.text = "设置中..."
                            next.isEnabled = false
                            // No request is made at this stage. The password stays in
                            // passwordFirst until the final register call, and after 500 ms stage
                            // 3 is shown.
                            next.postDelayed({
                                //1.显示完善资料界面
                                register_title.text = "完善资料"
                                step = 3
                                set_password_input.visibility = View.GONE
                                set_info_input.visibility = View.VISIBLE
                                next.text = "提交"
                                next.isEnabled = true
                                // Stage 3 handler. Name, gender and number are required, grade is
                                // required only for students, and the nickname may be empty.
                                next.onClick {
                                    val nickName = nick_name.text.toString()
                                    val name = name.text.toString()
                                    if (StringUtils.isTrimEmpty(name)) {
                                        ToastUtils.showShort("请输入姓名")
                                        return@onClick
                                    }
                                    val gender = sex.text.toString()
                                    if (StringUtils.isTrimEmpty(gender)) {
                                        ToastUtils.showShort("请选择性别")
                                        return@onClick
                                    }
                                    val no = no.text.toString()
                                    if (StringUtils.isTrimEmpty(no)) {
                                        if (isStudent)
                                            ToastUtils.showShort("请输入学号")
                                        else
                                            ToastUtils.showShort("请输入职工号")
                                        return@onClick
                                    }
                                    val grade = clazz.text.toString()
                                    if (StringUtils.isTrimEmpty(grade) && isStudent) {
                                        ToastUtils.showShort("请输入年级")
                                        return@onClick
                                    }
                                    KeyboardUtils.hideSoftInput(this@RegisterActivity)
                                    //注册开始...
                                    val genderCode = when (gender) {
                                        "男" -> 1
                                        "女" -> 2
                                        else -> 0
                                    }
                                    next.text = "提交中..."
                                    next.isEnabled = false
                                    // All values come from the captured earlier stages. For staff,
                                    // grade may be empty, and the WeChat ids may be null when the
                                    // caller did not supply them.
                                    Si.service.register(
                                        phone,
                                        passwordFirst,
                                        no,
                                        name,
                                        inviteCode,
                                        grade,
                                        genderCode,
                                        nickName,
                                        school?.id,
                                        intent.getStringExtra("KEY_WXUID"),
                                        intent.getStringExtra("KEY_WXOID")
                                    ).enqueue(
                                    object : ResultCallback<Any>() {
                                        // Any result delivered to onResponse is treated as
                                        // success. The user is logged in with the same phone and
                                        // password, and next stays disabled.
                                        override fun onResponse(result: Result<Any>) {
                                            ToastUtils.showShort("注册成功")
                                            LoginHelper.login(mThis ,phone, passwordFirst)
                                        }

                                        // Restores the submit button so the user can resubmit
                                        // without repeating the earlier stages.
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

                    // On validation failure, stage 1 stays visible, step stays 1, and next is
                    // enabled again for another attempt.
                    override fun onFailure(code: Int, msg: String) {
                        ToastUtils.showShort(msg)
                        next.text = "下一步"
                        next.isEnabled = true
                    }
                })
            }, 500)
        }

        /**
         * 完善资料界面 姓名
         */
        name.onClick {
            // Opens the editor with the current text, and request code 666 writes the returned
            // KEY_INFO back into name.
            StudentEditInfoActivity.start(
                this@RegisterActivity,
                3,
                name.text.toString(),
                666,
                "姓名"
            )
        }

        // Request code 777 writes the edited value back into nick_name.
        nick_name.onClick {
            StudentEditInfoActivity.start(
                this@RegisterActivity,
                3,
                nick_name.text.toString(),
                777,
                "昵称"
            )
        }




        // Uses a different mode argument from the text fields, and request code 1000 writes the
        // result back into sex.
        sex.onClick {
            StudentEditInfoActivity.start(
                this@RegisterActivity,
                4,
                sex.text.toString(),
                1000,
                "性别"
            )
        }

        // Request code 888 writes the result back into no, the field labelled for staff numbers
        // when isStudent is false.
        no.onClick {
            StudentEditInfoActivity.start(
                this@RegisterActivity,
                3,
                no.text.toString(),
                888,
                "学号"
            )
        }

        // Builds nine grade labels, from four years before the current year to four after, each
        // ending in 级. Index 4 is the current year.
        val c = Calendar.getInstance()
        val year = c.get(Calendar.YEAR)
        val list = arrayListOf(
            "${year - 4}级", "${year - 3}级", "${year - 2}级", "${year - 1}级",
            "${year}级", "${year + 1}级", "${year + 2}级", "${year + 3}级", "${year + 4}级"
        )
        // A new picker is built on each tap, and options1 indexes list directly, so the picker and
        // list must hold the same entries.
        clazz.onClick {
            OptionsPickerView.Builder(mThis, OptionsPickerView.OnOptionsSelectListener { options1, option2, options3, v ->
                clazz.text = list[options1]
            }).build().apply {
                setPicker(list)
            }.show()
        }
    }

    /**
     * Any non-OK result is ignored, so cancelling the editor keeps the field's previous text.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        /**
         * 注意resultCode是 RESULT_OK
         */
        if (resultCode != RESULT_OK) {
            return
        }
        when (requestCode) {
            666 -> data?.getStringExtra("KEY_INFO")?.toString().bindTextView(name)
            777 -> data?.getStringExtra("KEY_INFO")?.toString().bindTextView(nick_name)
            888 -> data?.getStringExtra("KEY_INFO")?.toString().bindTextView(no)
            999 -> data?.getStringExtra("KEY_INFO")?.toString().bindTextView(clazz)
            1000 -> data?.getStringExtra("KEY_INFO")?.toString().bindTextView(sex)
        }
    }

    /**
     * Ignores the requested animations and always passes R.anim.no for both enter and exit.
     */
    override fun overridePendingTransition(enterAnim: Int, exitAnim: Int) {
        super.overridePendingTransition(R.anim.no, R.anim.no)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the countdown listener so later ticks no longer update this activity's getCode
        // button.
        CaptchaUtil.unregister()
    }

    /**
     * Past stage 1, a confirmation dialog is shown. Its positive button calls the superclass
     * method directly, which skips this override and avoids showing the dialog again.
     */
    override fun onBackPressed() {
        if (step > 1) {
            AlertDialog.Builder(this)
                .setTitle("温馨提示")
                .setMessage("您还没有完成注册，退出会丢失已填写的内容，确定退出吗？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        super@RegisterActivity.onBackPressed()
                    }
                })
                .show()
        } else {
            super.onBackPressed()
        }
    }

    //region 订阅学校选择组件完毕事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectedSchoolFinish(event: SelectedSchoolFinish) {
        // Runs on the main thread for EventBus events and once directly from onInitView. A null
        // school is stored as well, and the next-button check then rejects it.
        schoolSelector.setText(event.school?.name)
        school = event.school
    }
    //endregion
}
