/*
 * Puts both score pages into one tabbed pager. Two StudentMyPracticeAndCreditsScoreFragment
 * instances are built with KEY_SHOW_SCORE_WAY set to 1 and 2. They are bound, in that order, to a
 * SlidingTabLayout and a ViewPager along with matching tab titles. The title style is applied to
 * tab 0 at creation and then applied again on every page selection, so the styled title follows
 * the current page.
 */
package com.elvavio.android.student.activity

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.blankj.utilcode.util.ActivityUtils
import com.flyco.tablayout.SlidingTabLayout
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.student.StudentActionBarHelper
import com.elvavio.android.app.helper.TabLayoutHelper
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.fragment.StudentMyPracticeAndCreditsScoreFragment

import org.jetbrains.anko.bundleOf

class StudentMyPracticeAndCreditsScoreAllActivity : BaseActivity() {
    /**
     * The argument values must match the order of the titles array: index 0 is practice (1) and
     * index 1 is credits (2).
     */
    private val practiceFragment =
        StudentMyPracticeAndCreditsScoreFragment().apply { arguments = bundleOf("KEY_SHOW_SCORE_WAY" to 1) }
    private val creditsAFragment =
        StudentMyPracticeAndCreditsScoreFragment().apply { arguments = bundleOf("KEY_SHOW_SCORE_WAY" to 2) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_score_apply)

        findViewById<SlidingTabLayout>(R.id.tabLayout).setViewPager(
            findViewById(R.id.viewPager),
            arrayOf("实践积分", "我的学分"),
            mThis,
            arrayListOf<Fragment>(
                practiceFragment, creditsAFragment
            )
        )
        StudentActionBarHelper.init(mThis, "创新创业", needDivider = false)
        // Styles tab 0 here because onPageSelected is not called for the page that is shown first.
        TabLayoutHelper.setTitleStyle(findViewById(R.id.tabLayout), 0)
        findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            // Only page selection matters, so the scroll callbacks are left empty because the
            // interface requires them.
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                TabLayoutHelper.setTitleStyle(findViewById(R.id.tabLayout), position)
            }
        })
    }

    companion object {
        fun start() {
            ActivityUtils.startActivity(StudentMyPracticeAndCreditsScoreAllActivity::class.java)
        }
    }
}
