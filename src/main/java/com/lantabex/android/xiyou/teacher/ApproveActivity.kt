/*
 * Shows four approval lists in swipeable tabs and lets the action bar's filter button push one
 * chosen task into all of them. onCreate builds three ApproveFragment lists and an
 * ApproveSignInFragment and binds them to the ViewPager through the SlidingTabLayout. It then
 * sends one task query whose result only decides whether to show an empty-list toast.
 */
package com.lantabex.android.xiyou.teacher

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.blankj.utilcode.util.ToastUtils
import com.flyco.tablayout.SlidingTabLayout
import com.lantabex.android.xiyou.R
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.helper.isNullOrEmpty
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.util.TaskSelector
import com.elvavio.android.teacher.util.TeacherActionBarUtil

class ApproveActivity : BaseActivity() {
    val taskSelector = TaskSelector()
    /**
     * These are lateinit because the filter callback captures them before they are assigned later
     * in onCreate. The callback only runs on a click, and by then all four are set.
     */
    private lateinit var leave: ApproveFragment
    private lateinit var change: ApproveFragment
    private lateinit var score: ApproveFragment
    private lateinit var signIn: ApproveSignInFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_approve)

        TeacherActionBarUtil.init(this, R.string.approve, R.drawable.ic_filter, object : TeacherActionBarUtil.OnBtnClickListener {
            override fun onClick(btn: View) {
                // Three task queries, built with 3, 1 and 2, go to the selector. The chosen task
                // is then pushed into every tab.
                taskSelector.show(mThis, Si.service.selectApproveTasks(3), Si.service.selectApproveTasks(1), Si.service.selectApproveTasks(2), { task ->
                    leave.refresh(task)
                    change.refresh(task)
                    score.refresh(task)
                    signIn.refresh(task)
                    ProgressBarHelper.dismiss(mThis)
                })
            }
        }, true, false)

        val tabLayout = findViewById<SlidingTabLayout>(R.id.tab)


        val mFragments = ArrayList<Fragment>()

        // Fragments are added in the same order as the four titles given to setViewPager, so tab i
        // shows mFragments[i]. Each list's argument differs from its position (1, 3, 2).
        leave = ApproveFragment.newInstance(1)
        mFragments.add(leave)

        change = ApproveFragment.newInstance(3)
        mFragments.add(change)

        score = ApproveFragment.newInstance(2)
        mFragments.add(score)

        signIn = ApproveSignInFragment()
        mFragments.add(signIn)

        val pager = findViewById<ViewPager>(R.id.pager)
        // With four pages, a limit of 4 keeps every fragment alive instead of destroying
        // off-screen ones.
        pager.offscreenPageLimit=4

        tabLayout.setViewPager(pager, arrayOf(getString(R.string.leave), getString(R.string.practice), getString(R.string.practice_score), getString(R.string.sign_in_place)), this, mFragments)

        // Only the query built with 3 is checked here. Its data is not stored; a null or empty
        // list only triggers a toast.
        Si.service.selectApproveTasks(3).enqueue(object : ResultCallback<List<Task>>() {
            override fun onResponse(result: Result<List<Task>>) {
                ProgressBarHelper.dismiss(mThis)
                if(result.data.isNullOrEmpty()){
                    ToastUtils.showShort("暂无任务")
                }
            }

            override fun onFailure(code: Int, msg: String) {
                ProgressBarHelper.dismiss(mThis)
                ToastUtils.showShort(msg)
            }
        })
    }
}
