package com.elvavio.android.teacher.activity

import android.os.Bundle
import android.view.View

import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.student.StudentActionBarHelper
import com.elvavio.android.base.BaseActivity

class TeacherMessageActivity : BaseActivity() {
    /**
     * This screen calls setContentView itself instead of supplying a layout through
     * onGetContentView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_teacher_message)
        // The back button is hidden, so this screen is not left through the action bar.
        StudentActionBarHelper.init(mThis, "通讯录")
        findViewById<View>(R.id.actionbar_back).visibility = View.GONE

    }
}
