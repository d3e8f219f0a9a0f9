/*
 * Hosts StudentPracticeAndCreditsApplyFragment, which is declared in the layout, and picks the
 * action-bar title from the KEY_SHOW_SCORE_WAY extra. The action-bar button calls the fragment's
 * submit(). The activity's extras become the fragment's arguments, and activity results are passed
 * on to the fragment. start() packs the score-way and apply-id extras.
 */
package com.elvavio.android.student.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.student.StudentActionBarHelper
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.fragment.StudentPracticeAndCreditsApplyFragment
import org.jetbrains.anko.bundleOf

class StudentPracticeAndCreditsApplyActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_practice_apply)
        // -1 is the fallback when the extra is absent, and it selects the same title as every
        // value other than 1.
        val showScoreWay = intent.getIntExtra("KEY_SHOW_SCORE_WAY", -1)

        val titleBar = when (showScoreWay) {
            1 -> "实践积分申报"
            else -> "学分申报"
        }

        fragmentAndCredits = supportFragmentManager.findFragmentById(R.id.fragment) as StudentPracticeAndCreditsApplyFragment
        StudentActionBarHelper.init(mThis, titleBar, btnTxt = "提交", listener = View.OnClickListener {
            fragmentAndCredits .submit()
        })
        fragmentAndCredits .arguments = intent.extras
    }

    private lateinit var fragmentAndCredits: StudentPracticeAndCreditsApplyFragment

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is forwarded whatever its requestCode; the activity does no handling of its
        // own.
        fragmentAndCredits.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        /**
         * applyId defaults to -1 when omitted; it travels in the extras that onCreate hands to the
         * fragment as its arguments.
         */
        fun start(showScoreWay:Int , applyId:Long = -1) {
            ActivityUtils.startActivity(bundleOf("KEY_SHOW_SCORE_WAY" to showScoreWay, "applyId" to applyId), StudentPracticeAndCreditsApplyActivity::class.java)
        }
    }
}
