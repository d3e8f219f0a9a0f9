/*
 * Builds the school notice screen on the activity_approve layout. A "新建" action bar button opens
 * NewMessageActivity. Below it, three tabs over a ViewPager show inbox, sent and draft fragments.
 */
package com.lantabex.android.xiyou.teacher

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.blankj.utilcode.util.ActivityUtils
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.student.StudentActionBarHelper
import com.elvavio.android.base.BaseActivity
import java.util.ArrayList

class MessageActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_approve)
        StudentActionBarHelper.init(mThis, "学校通知", "新建", View.OnClickListener {
            ActivityUtils.startActivity(NewMessageActivity::class.java)
        })
        val mTabLayout = findViewById<SlidingTabLayout>(R.id.tabLayout)

        // The fragment order must match the title array passed to setViewPager, because tabs and
        // pages are paired by index.
        val fragments = ArrayList<Fragment>()
        fragments.add(InboxFragment())
        fragments.add(SendBoxFragment())
        fragments.add(DraftBoxFragment())
        val mViewPager: ViewPager = findViewById<View>(R.id.viewPager) as ViewPager
        mTabLayout.setViewPager(
            mViewPager,
            arrayOf(getString(R.string.receive), getString(R.string.send_box), getString(R.string.draft)),
            this, fragments
        )
    }
}
