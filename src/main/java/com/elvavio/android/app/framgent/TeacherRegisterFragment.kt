/*
 * Runs the two-step teacher registration inside a child container. Step 1 is added on creation,
 * nextStep swaps in step 2 with the entered data as arguments and hides the host activity's tab,
 * and preStep pops back and shows the tab again.
 */
package com.elvavio.android.app.framgent

import android.os.Bundle

import com.lantabex.android.xiyou.R
import com.elvavio.android.app.ui.RegisterActivity2
import com.elvavio.android.base.BaseFragment

import org.jetbrains.anko.bundleOf

/**
 * 教师注册页
 */
class TeacherRegisterFragment : BaseFragment() {
    override fun onGetContentView() = R.layout.fragment_teacher_register

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        childFragmentManager.beginTransaction()
                .add(R.id.fragmentContainer, TeacherRegisterStep1Fragment())
                .commitAllowingStateLoss()
    }

    /**
     * 进入注册第 2 步
     */
    fun nextStep(mobileStr: String, no: String, schoolId: Long?, code: String) {
        val step2 = TeacherRegisterStep2Fragment()
        // Step 2 gets these keys, and the school id, which may be null, is stored under "id".
        step2.arguments = bundleOf("KEY_MOBILE" to mobileStr, "id" to schoolId, "KEY_DATA" to no, KEY_CODE to code)
        childFragmentManager.beginTransaction()
                .replace(R.id.fragmentContainer, step2)
                .addToBackStack(null)
                .commitAllowingStateLoss()
        // The tab calls take effect only when the host is RegisterActivity2; otherwise the cast
        // yields null and they are skipped.
        val activity = activity as? RegisterActivity2
        activity?.dismissTab()
    }

    /**
     * 返回注册的第 1 步
     */
    fun preStep() {
        childFragmentManager.popBackStack()
        val activity = activity as? RegisterActivity2
        activity?.showTab()
    }
}
