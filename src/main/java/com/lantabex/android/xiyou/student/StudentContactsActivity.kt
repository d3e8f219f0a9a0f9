/*
 * Hosts the contacts screen: a search bar that opens StudentSearchContactsActivity, and a tab
 * strip over three fragment pages.
 */
package com.lantabex.android.xiyou.student

import android.os.Bundle
import com.blankj.utilcode.util.ActivityUtils
import com.tencent.qcloud.ui.ContactFragment
import com.lantabex.android.xiyou.R
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.util.onClick
import kotlinx.android.synthetic.main.activity_student_contacts.*

class StudentContactsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_contacts)
        StudentActionBarHelper.init(mThis, "通讯录")
        searchBar.onClick {
            ActivityUtils.startActivity(StudentSearchContactsActivity::class.java)
        }
        // Titles and fragments are paired by index, so both lists must keep the same length and
        // order.
        tabLayout.setViewPager(
            viewPager,
            arrayOf("组织架构", "任务", "我的好友"),
            mThis,
            arrayListOf(
                StudentOrganizationContactsFragment(),
                StudentTaskContactsFragment(),
                ContactFragment()
            )
        )
    }

}
