/*
 * Shows two tabs in a ViewPager, each holding an instance of the same fragment type told apart by
 * a "KEY_SHOW_SCORE_WAY" argument of 1 or 2. After recreation, onCreate adopts any restored
 * fragments in place of the ones it built before wiring the pager. The action bar's submit button
 * and onActivityResult are routed to whichever fragment matches the selected tab.
 */
package com.elvavio.android.student.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.ActivityUtils
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.student.StudentActionBarHelper
import com.elvavio.android.app.helper.TabLayoutHelper
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.fragment.StudentPracticeAndCreditsApplyFragment
import kotlinx.android.synthetic.main.activity_student_score_apply.*
import org.jetbrains.anko.bundleOf

/**
 * 创新创业申请页 => 实践积分/我的学分
 */
class StudentPracticeAndCreditsApplyAllActivity : BaseActivity() {
    companion object {
        fun start() {
            ActivityUtils.startActivity(StudentPracticeAndCreditsApplyAllActivity::class.java)
        }
    }

    /**
     * Both fields are var so onCreate can swap in restored instances.
     */
    private var practiceApplyFragment = StudentPracticeAndCreditsApplyFragment()
    private var creditsApplyFragment = StudentPracticeAndCreditsApplyFragment()

    init {
        // The arguments are set when the activity is built, before either fragment is attached, so
        // each fragment can read its mode when it starts.
        practiceApplyFragment.arguments = bundleOf("KEY_SHOW_SCORE_WAY" to 1)
        creditsApplyFragment.arguments = bundleOf("KEY_SHOW_SCORE_WAY" to 2)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_score_apply)

        // After recreation the pager reuses the restored fragments, so point the fields at them.
        (mThis as FragmentActivity).supportFragmentManager.fragments
            .filterIsInstance<StudentPracticeAndCreditsApplyFragment>()
            .forEach {
                // If the key is missing, getInt returns 0 and neither branch matches, so the
                // freshly built instance stays in the field.
                when (it.arguments?.getInt("KEY_SHOW_SCORE_WAY")) {
                    1 -> practiceApplyFragment = it
                    2 -> creditsApplyFragment = it
                }
            }

        // The list order sets the tab indices: 0 is practice and 1 is credits. The index checks in
        // the submit handler and in onActivityResult depend on this order.
        tabLayout.setViewPager(
            viewPager,
            arrayOf("实践积分", "我的学分"),
            mThis as FragmentActivity,
            arrayListOf<Fragment>(
                practiceApplyFragment,
                creditsApplyFragment
            )
        )

        //初始化 actionBar
        StudentActionBarHelper.init(mThis, "创新创业", "提交", View.OnClickListener {
            when (tabLayout.currentTab) {
                0 -> practiceApplyFragment.submit()
                1 -> creditsApplyFragment.submit()
            }
        })

        // Styles tab 0 because the pager opens on its first page; the listener below restyles the
        // tab on each later selection.
        TabLayoutHelper.setTitleStyle(tabLayout, 0)

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                TabLayoutHelper.setTitleStyle(tabLayout, position)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the fragment of the currently selected tab receives the result.
        when(tabLayout.currentTab){
            0->practiceApplyFragment.onActivityResult(requestCode,resultCode,data)
            1->creditsApplyFragment.onActivityResult(requestCode,resultCode,data)
        }
    }
}
