/*
 * The registration screen holds two pages in a ViewPager with tabs above it. Index 0 is student
 * registration and index 1 is teacher registration. The tab titles are styled for the selected
 * page.
 */
package com.elvavio.android.app.ui

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.lantabex.android.xiyou.R
import com.elvavio.android.app.framgent.StudentRegisterFragment
import com.elvavio.android.app.framgent.TeacherRegisterFragment
import com.elvavio.android.app.helper.TabLayoutHelper
import com.elvavio.android.base.BaseActivity
import kotlinx.android.synthetic.main.activity_register2.*

/**
 * 注册页 => 学生注册/教师注册
 */
class RegisterActivity2 : BaseActivity() {

    override fun onGetContentView() = R.layout.activity_register2

    override fun onInitView() {
        super.onInitView()
        // The titles and fragments are paired by position, so the two arrays must stay in the same
        // order.
        tabLayout.setViewPager(
            viewPager,
            arrayOf("学生注册", "教师注册"),
            mThis as FragmentActivity,
            arrayListOf<Fragment>(StudentRegisterFragment(), TeacherRegisterFragment())
        )
        // ViewPager does not call onPageSelected for the page it starts on, so the style for tab 0
        // is applied here.
        TabLayoutHelper.setTitleStyle(tabLayout, 0)
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                TabLayoutHelper.setTitleStyle(tabLayout, position)
            }
        })
    }

    /** 教师注册第 2 步时隐藏标签 */
    fun dismissTab() {
        // Only the tab row is hidden; the pager and its current page stay as they are.
        tabLayout.visibility = View.GONE
    }

    fun showTab() {
        tabLayout.visibility = View.VISIBLE
    }
}
