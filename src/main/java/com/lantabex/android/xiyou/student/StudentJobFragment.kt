/*
 * Shows the student job tab as a pager whose pages depend on the school-recruit status fetched
 * from DataHelper each time the view is created. The three page fragments are built once with this
 * fragment and handed to a new InnerPagerAdapter on every successful reply. The two position lists
 * differ only in their KEY_JOB_SOURCE argument, "0" or "1". A failed fetch sets needLoad, and the
 * fetch runs again the next time the fragment is shown, through onHiddenChanged. The search icon
 * passes the city from the first tab's filter to JobSearchActivity.
 */
package com.lantabex.android.xiyou.student

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.blankj.utilcode.util.ToastUtils
import com.flyco.tablayout.SlidingTabLayout
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.teacher.Essay
import com.elvavio.android.student.helper.DataHelper
import com.elvavio.android.student.util.onClick

import kotlin.Pair

import org.jetbrains.anko.bundleOf

class StudentJobFragment : Fragment() {
    /**
     * These fragments are created with this fragment and not with each view, so a rebuilt view
     * reuses the same instances and the state they hold.
     */
    val positionFragment1 = PositionFragment().apply {
        arguments = bundleOf(Pair("KEY_JOB_SOURCE", "0"))
    }
    val positionFragment2 = PositionFragment().apply {
        arguments = bundleOf(Pair("KEY_JOB_SOURCE", "1"))
    }
    val companyFragment = CompanyFragment()
    var pageUtil: StudentPageUtil<Essay>? = null
    /**
     * Only a failed fetch sets it, and any reply clears it, including one that arrives after the
     * view is gone.
     */
    var needLoad = false
    /**
     * It starts true, so until a reply arrives the search reads positionFragment1's filter.
     */
    private var schoolRecruit = true
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_student_job, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadSchoolRecruitStatus()
        requireView().findViewById<ImageView>(R.id.search).onClick {
            // The search takes the city from the filter of the position list that holds the
            // first tab.
            JobSearchActivity.start((if (schoolRecruit) positionFragment1 else positionFragment2).filter.city)
        }
    }

    private fun loadSchoolRecruitStatus() {
        DataHelper.getSchoolRecruitStatus(object : DataHelper.DataCallback<Boolean> {
            override fun onSuccess(data: Boolean) {
                // True shows the 校招/社招 tabs; false shows positionFragment2 as 职位 together with the
                // company list. A reply that comes after the tab was left finds no view; the tab
                // asks again when its view is made anew.
                needLoad = false
                if (view == null) return
                schoolRecruit = data
                if (data) {
                    requireView().findViewById<ViewPager>(R.id.view_pager).adapter = InnerPagerAdapter(
                        childFragmentManager,
                        arrayListOf(positionFragment1, positionFragment2),
                        arrayOf("校招", "社招")
                    )
                    // setViewPager reads the tab titles from the pager's adapter, so it must come
                    // after the adapter is assigned.
                    requireView().findViewById<SlidingTabLayout>(R.id.tab_layout)
                        .setViewPager(requireView().findViewById(R.id.view_pager))
                } else {
                    requireView().findViewById<ViewPager>(R.id.view_pager).adapter = InnerPagerAdapter(
                        childFragmentManager,
                        arrayListOf(positionFragment2, companyFragment),
                        arrayOf("职位", "公司")
                    )
                    requireView().findViewById<SlidingTabLayout>(R.id.tab_layout)
                        .setViewPager(requireView().findViewById(R.id.view_pager))
                }
            }

            override fun onFailure(code: Int, msg: String) {
                ToastUtils.showShort(msg)
                needLoad = true
            }
        })
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Only a fragment that is being shown and has a failed fetch pending asks again; a hidden
        // one waits.
        if (!hidden && needLoad) {
            loadSchoolRecruitStatus()
        }
    }
}
