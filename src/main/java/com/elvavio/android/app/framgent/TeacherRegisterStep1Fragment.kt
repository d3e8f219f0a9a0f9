/*
 * Runs the first step of teacher registration: it collects a school, job number, mobile number and
 * SMS code, then asks the server to validate them. Sending a code calls appTeacherSendCode, and
 * only on success starts a 60-step countdown through CaptchaUtil, whose ticks drive the resend
 * button. The chosen school lives in the school field, seeded from XiYouHelper.school at startup
 * and replaced by SelectedSchoolFinish events. The next button checks the fields, calls
 * appTeacherValidate, and either shows a dialog or passes the values to the parent
 * TeacherRegisterFragment, which this fragment must be nested in or the cast fails.
 */
package com.elvavio.android.app.framgent

import android.app.AlertDialog
import android.os.Bundle

import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.teacher.CaptchaUtil
import com.lantabex.android.xiyou.teacher.School
import com.jalsatix.android.Si
import com.elvavio.android.app.SelectedSchoolFinish
import com.elvavio.android.app.helper.MobileHelper
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.helper.XiYouHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseFragment
import com.elvavio.android.student.util.onClick

import kotlinx.android.synthetic.main.fragment_teacher_register_step_1.view.*
import kotlinx.android.synthetic.main.layout_dialog_already_register.view.*
import kotlinx.android.synthetic.main.layout_dialog_no_register_info.view.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TeacherRegisterStep1Fragment : BaseFragment() {

    override fun onGetContentView(): Int {
        return R.layout.fragment_teacher_register_step_1
    }

    /**
     * Stays null until a school arrives; while it is null the next button stops at its first
     * check.
     */
    private var school: School? = null
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // A non-negative count, such as 42, disables the button and shows that number in its
        // label; any negative count restores the idle label and re-enables it. The safe calls on
        // view skip the update when the view is gone.
        CaptchaUtil.register {
            if (it < 0) {
                view?.getCodeBtn?.isEnabled = true
                view?.getCodeBtn?.text = "获取验证码"
            } else {
                view?.getCodeBtn?.isEnabled = false
                view?.getCodeBtn?.text = "重新发送($it)"
            }
        }

        requireView().getCodeBtn.onClick {
            val mobile = requireView().mobileEdt.editText.text.toString()
            // An invalid number returns before any request is sent or the spinner is shown.
            if (!MobileHelper.isMobileCorrect(mobile)) {
                return@onClick
            }
            ProgressBarHelper.show(activity!!)
            Si.service
                .appTeacherSendCode(mobile)
                .enqueue(object : ResultCallback<Any>() {
                    override fun onResponse(result: Result<Any>) {
                        ProgressBarHelper.dismiss(activity!!)
                        // The countdown starts only after the server accepts, so a failure leaves
                        // the button enabled for a retry.
                        CaptchaUtil.start(60)
                    }

                    override fun onFailure(code: Int, msg: String) {
                        ToastUtils.showShort(msg)
                        ProgressBarHelper.dismiss(activity!!)
                    }
                })
        }

        requireView().selectSchoolTxt.onClick {
        }

        // Goes through the event handler so the label and the field are set together; a null saved
        // school leaves the field null.
        onSelectedSchoolFinish(SelectedSchoolFinish(XiYouHelper.school))

        requireView().nextBtn.onClick {
            val mobile = requireView().mobileEdt.editText.text.toString()
            val captcha = requireView().codeEditTxt.editText.text.toString()
            val jobNumber = requireView().codeEdt.editText.text.toString()
            // Checks run in order: school, job number, mobile, captcha; the first missing one
            // toasts and stops. Here the mobile is only checked for emptiness, not passed through
            // MobileHelper.
            if (school == null) {
                ToastUtils.showShort("请选择学校")
                return@onClick
            }
            if (jobNumber.isEmpty()) {
                ToastUtils.showShort("请输入工号")
                return@onClick
            }
            if (mobile.isEmpty()) {
                ToastUtils.showShort("请输入手机号码")
                return@onClick
            }
            if (captcha.isEmpty()) {
                ToastUtils.showShort("请输入验证码")
                return@onClick
            }
            ProgressBarHelper.show(activity!!)
            Si.service
                .appTeacherValidate("${school?.id}", jobNumber, mobile, captcha)
                .enqueue(object : ResultCallback<Any>() {
                    override fun onResponse(result: Result<Any>) {
                        ProgressBarHelper.dismiss(activity!!)
                        // -1 and -3 show the "already registered" dialog, -2 the "no register info" dialog
                        if (result.result != -3 && result.result != -1) {
                            if (result.result == -2) {
                                val dialogView = layoutInflater.inflate(R.layout.layout_dialog_no_register_info, null)
                                val dialog = AlertDialog.Builder(activity!!)
                                    .setView(dialogView)
                                    .show()
                                dialogView.dialogOk.onClick {
                                    dialog.dismiss()
                                }
                                // Returning here keeps a -2 result from reaching nextStep.
                                return
                            }
                            (parentFragment as TeacherRegisterFragment)
                                .nextStep(mobile, jobNumber, school?.id, captcha)
                        } else {
                            val dialogView = layoutInflater.inflate(R.layout.layout_dialog_already_register, null)
                            val dialog = AlertDialog.Builder(activity!!)
                                .setView(dialogView)
                                .show()

                            dialogView.dialogCancel.onClick {
                                dialog.dismiss()
                            }
                            dialogView.dialogLogin.onClick {
                                dialog.dismiss()
                                // Login closes the hosting activity rather than opening anything
                                // here.
                                activity?.finish()
                            }
                        }

                    }

                    override fun onFailure(code: Int, msg: String) {
                        ToastUtils.showShort(msg)
                        ProgressBarHelper.dismiss(activity!!)
                    }
                })
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectedSchoolFinish(event: SelectedSchoolFinish) {
        // The label is set before the field, so a null school in the event clears both.
        requireView().selectSchoolTxt.text = event.school?.name
        school = event.school
    }
}
