/*
 * Shows the notifications screen: an action bar titled with R.string.notify and a sliding tab
 * strip bound to a ViewPager with a single comment tab backed by CommentNotifyFragment.
 */
package com.lantabex.android.xiyou.teacher

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.lantabex.android.xiyou.R
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.teacher.util.TeacherActionBarUtil

class NotifyActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_approve)
        TeacherActionBarUtil.init(this, R.string.notify, -1, null, true, false)
        val tabLayout = findViewById<SlidingTabLayout>(R.id.tab)
        val list = ArrayList<Fragment>()
        list.add(CommentNotifyFragment())
        // Tab titles and fragments pair by position, so the title array and the fragment list must
        // stay the same length.
        tabLayout.setViewPager(findViewById<View>(R.id.vp) as ViewPager,
                arrayOf("评论"), this, list)
    }
}
