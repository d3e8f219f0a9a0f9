/*
 * Builds a teacher contacts screen of four swipeable pages under a sliding tab strip, with a
 * search bar above them. Once the layout is inflated, onViewCreated gives the pager an
 * InnerPagerAdapter that uses the child fragment manager. It then links the tab strip to that same
 * pager and makes the search bar open the IM search activity.
 */
package com.elvavio.android.teacher.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.fragment.app.Fragment

import com.blankj.utilcode.util.ActivityUtils
import com.flyco.tablayout.SlidingTabLayout
import com.tencent.qcloud.ui.ContactFragment
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.student.InnerPagerAdapter
import com.lantabex.android.xiyou.student.TeacherIMSearchActivity
import com.lantabex.android.xiyou.teacher.SystemNotifyFragment
import com.lantabex.android.xiyou.teacher.TeacherOrganizationContactsFragment
import com.lantabex.android.xiyou.teacher.TeacherTaskContactsFragment
import com.elvavio.android.student.util.onClick
import com.elvavio.android.widget.AViewPager

class TeacherContactsFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.activity_teacher_contacts, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fragment list and the title array are matched by position, so the first fragment
        // gets the first title and so on. Reordering one means reordering the other. The child
        // fragment manager ties the pages to this fragment's lifecycle.
        requireView().findViewById<AViewPager>(R.id.viewPager).adapter =
            InnerPagerAdapter(
                childFragmentManager,
                arrayListOf(
                    TeacherOrganizationContactsFragment(),
                    TeacherTaskContactsFragment(),
                    ContactFragment(),
                    SystemNotifyFragment(),

                    ),
                arrayOf("组织架构", "任务", "好友", "消息")
            )
        // The adapter is assigned first because the tab strip reads its page count and titles from
        // the pager's adapter when it is linked.
        requireView().findViewById<SlidingTabLayout>(R.id.tabLayout)
            .setViewPager(requireView().findViewById<AViewPager>(R.id.viewPager))

        requireView().findViewById<LinearLayout>(R.id.searchBar).onClick {
            ActivityUtils.startActivity(TeacherIMSearchActivity::class.java)
        }
    }
}
