/*
 * Shows either the practice points or the credits page, chosen by the int extra
 * KEY_SHOW_SCORE_WAY. A value of 1 gives the practice title, and any other value gives the credits
 * title. A missing extra defaults to 1. The start method puts the value into the extras. onCreate
 * reads it for the action-bar title and passes the whole extras bundle to the fragment declared in
 * the layout.
 */
package com.elvavio.android.student.activity

import android.os.Bundle

import com.blankj.utilcode.util.ActivityUtils
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.student.StudentActionBarHelper
import com.elvavio.android.base.BaseActivity

import org.jetbrains.anko.bundleOf

class StudentMyPracticeAndCreditsScoreActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_my_practice_score)
        val way = intent.getIntExtra("KEY_SHOW_SCORE_WAY", 1)
        StudentActionBarHelper.init(mThis, if (way == 1) "实践积分" else "我的学分")
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment)
        // If the layout has no fragment with this id, nothing receives the extras.
        fragment?.arguments = intent.extras
    }

    companion object {
        fun start(way: Int) {
            ActivityUtils.startActivity(
                bundleOf(
                    "KEY_SHOW_SCORE_WAY" to way
                ), StudentMyPracticeAndCreditsScoreActivity::class.java
            )
        }
    }
}
