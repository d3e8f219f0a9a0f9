/*
 * Hosts the teacher's main screen as three tabs in a FragmentTabHost, showing TeacherHomeFragment,
 * TeacherTaskFragment and MineFragment. The tab change listener bolds the selected tab's label and
 * stores that label in the host's tag, so the next change can unbold it. At creation it also runs
 * the update check, sets up IM and fetches the system user so crash reports carry the user id.
 * setMsgUnread lets other code show or hide the unread-message dot.
 */
package com.elvavio.android.teacher.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TabHost
import android.widget.TextView
import com.tencent.bugly.crashreport.CrashReport
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.student.UpdateUtil
import com.lantabex.android.xiyou.teacher.MineFragment
import com.lantabex.android.xiyou.teacher.TeacherTaskFragment
import com.lantabex.android.xiyou.teacher.User
import com.lantabex.android.xiyou.util.IMUtil
import com.jalsatix.android.FragmentTabHost
import com.jalsatix.android.Si
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.teacher.fragment.TeacherHomeFragment

class TeacherMainActivity : BaseActivity() {

    @SuppressLint("InflateParams")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_teacher_main)
        // setup has to come before any addTab; tab contents are placed in fragment_container.
        findViewById<FragmentTabHost>(android.R.id.tabhost).setup(this, supportFragmentManager,
                R.id.fragment_container)
        // Each tab's tag string is also the tabId that onTabChanged matches, so changing a tag
        // here means changing its branch in the when below.
        findViewById<FragmentTabHost>(android.R.id.tabhost).addTab(
                findViewById<FragmentTabHost>(android.R.id.tabhost).newTabSpec("首页").setIndicator(LayoutInflater.from(this).inflate(R.layout.layout_teacher_tab_index, null)),
                TeacherHomeFragment::class.java, null)
        findViewById<FragmentTabHost>(android.R.id.tabhost).addTab(
                findViewById<FragmentTabHost>(android.R.id.tabhost).newTabSpec(getString(R.string.task)).setIndicator(LayoutInflater.from(this).inflate(R.layout.layout_teacher_tab_task, null)),
                TeacherTaskFragment::class.java, null)
        findViewById<FragmentTabHost>(android.R.id.tabhost).addTab(
                findViewById<FragmentTabHost>(android.R.id.tabhost).newTabSpec(getString(R.string.mine)).setIndicator(LayoutInflater.from(this).inflate(R.layout.layuout_teacher_tab_mine, null)),
                MineFragment::class.java, null)
        findViewById<FragmentTabHost>(android.R.id.tabhost).setOnTabChangedListener(object : TabHost.OnTabChangeListener {
            override fun onTabChanged(tabId: String?) {
                (findViewById<FragmentTabHost>(android.R.id.tabhost).tag as? TextView)?.paint?.isFakeBoldText = false
                // A tabId matching no branch falls back to index 0, the first tab.
                var index = 0
                when (tabId) {
                    "首页" -> {
                        index = 0
                    }
                    getString(R.string.task) -> {
                        index = 1
                    }
                    getString(R.string.mine) -> {
                        index = 2
                    }
                }
                // Each indicator layout must contain a TextView with id tabTxt, since its paint is
                // used directly below.
                val tv = findViewById<FragmentTabHost>(android.R.id.tabhost).tabWidget.getChildTabViewAt(index).findViewById<TextView>(R.id.tabTxt)
                val tp = tv.paint
                tp.isFakeBoldText = true
                findViewById<FragmentTabHost>(android.R.id.tabhost).tag = tv
            }
        })
        UpdateUtil.check(mThis)
        IMUtil.initIM(mThis)
        // Failures are ignored; when the response has no data, a null user id is passed on.
        Si.service.systemUserInfo().enqueue(object : ResultCallback<User>() {
            override fun onFailure(code: Int, msg: String) {

            }

            override fun onResponse(result: Result<User>) {
                CrashReport.setUserId(result.data?.userId)
            }
        })
    }

    fun setMsgUnread(noUnread: Boolean) {
        // true hides the dot and false shows it; the ?. skips layouts that lack msgUnread.
        findViewById<ImageView>(R.id.msgUnread)?.visibility = if (noUnread) View.GONE else View.VISIBLE
    }
}
