/*
 * Shows saved positions and companies in two tabs, with an action-bar text button that clears the
 * collection of the tab currently showing. Both fragments are created once as fields and handed to
 * the tab layout, so the clear dialog and refreshClearFragment act on the same instances the pager
 * displays. The clear button is enabled or disabled from the current tab's isEmpty, and this is
 * rechecked on every tab switch and whenever a RefreshClear event arrives.
 */
package com.lantabex.android.xiyou.student

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.lantabex.android.xiyou.R
import com.elvavio.android.base.BaseActivity
import kotlinx.android.synthetic.main.activity_my_collect.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyCollectActivity : BaseActivity() {

    val positionFragment = CollectPositionFragment()
    val companyFragment = CollectCompanyFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_collect)
        StudentActionBarHelper.init(mThis, "我的收藏", "清空", View.OnClickListener {
            AlertDialog.Builder(mThis)
                    .setTitle("温馨提示")
                    .setMessage("确定要清空收藏吗?")
                    .setPositiveButton("确定") { dialog, which ->
                        val currentTab = tab_layout.currentTab
                        // Index 0 is positions and 1 is companies, matching the title and fragment
                        // order given to setViewPager. Any other index leaves both collections
                        // untouched.
                        when (currentTab) {
                            0 -> positionFragment.clear()
                            1 -> companyFragment.clear()
                            else -> {

                            }
                        }
                    }
                    .setNegativeButton("取消", null)
                    .show()
        }, false)
        tab_layout.setViewPager(view_pager, arrayOf("职位", "公司"), mThis as? FragmentActivity, arrayListOf(positionFragment, companyFragment))
        tab_layout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // Only a real switch rechecks the button here; reselecting the same tab leaves its
                // state as it was.
                refreshClearFragment(position)
            }

            override fun onTabReselect(position: Int) {

            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshClear(refreshClear: RefreshClear) {
        // The event only triggers the recheck; the state is recomputed for whichever tab is
        // showing now.
        refreshClearFragment(tab_layout.currentTab)
    }

    private fun refreshClearFragment(position: Int) {
        when (position) {
            0 -> {
                if (positionFragment.isEmpty()) {
                    StudentActionBarHelper.disableTxtBtn(mThis)
                } else {
                    StudentActionBarHelper.enableTxtBtn(mThis)
                }
            }
            1 -> {
                if (companyFragment.isEmpty()) {
                    StudentActionBarHelper.disableTxtBtn(mThis)
                } else {
                    StudentActionBarHelper.enableTxtBtn(mThis)
                }
            }
        }
    }
}
