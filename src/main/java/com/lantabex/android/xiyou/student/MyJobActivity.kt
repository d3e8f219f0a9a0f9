/*
 * Shows the user's job applications in five tabs, each a MyJobFragment created from a status
 * argument.
 */
package com.lantabex.android.xiyou.student

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.lantabex.android.xiyou.R
import com.elvavio.android.base.BaseActivity
import kotlinx.android.synthetic.main.activity_my_job.*

class MyJobActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_job)
        // null feeds the "全部" tab. The codes are not in title order: 1 is "已投递", 3 "面试", 2 "不合适"
        // and 4 "录用", matching the fragment list order below.
        val allFragment = MyJobFragment.getInstance(null)
        val sendResumeJobFragment = MyJobFragment.getInstance(1)
        val interviewFragment = MyJobFragment.getInstance(3)
        val noAdaptFragment = MyJobFragment.getInstance(2)
        val recordFragment = MyJobFragment.getInstance(4)
        StudentActionBarHelper.init(mThis, "我的投递")
        tab_layout.setViewPager(view_pager, arrayOf("全部", "已投递", "面试", "不合适", "录用"),
                mThis as? FragmentActivity, arrayListOf(allFragment, sendResumeJobFragment, interviewFragment, noAdaptFragment, recordFragment))
        // With five pages, a limit of 5 keeps every page alive beside the current one, so no tab's
        // fragment view is rebuilt when switching tabs.
        view_pager.offscreenPageLimit = 5
    }
}
