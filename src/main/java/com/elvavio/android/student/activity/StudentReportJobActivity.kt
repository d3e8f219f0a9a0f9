/*
 * Shows a menu with three buttons: two open StudentReportJobDetailActivity, one of them with
 * loadTask set to true, and the third opens StudentMyJobsActivity.
 */
package com.elvavio.android.student.activity

import android.os.Bundle
import android.widget.TextView

import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.student.StudentActionBarHelper
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.util.onClick

class StudentReportJobActivity : BaseActivity() {
    /**
     * The layout comes from this override, so onCreate does not call setContentView.
     */
    override fun onGetContentView() = R.layout.activity_student_report_job

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StudentActionBarHelper.init(mThis, "毕业去向")

        findViewById<TextView>(R.id.reportJobBtn).onClick { StudentReportJobDetailActivity.start() }
        // Opens the same detail screen as reportJobBtn, with loadTask set to true.
        findViewById<TextView>(R.id.taskToJobBtn).onClick { StudentReportJobDetailActivity.start(loadTask = true) }
        findViewById<TextView>(R.id.myJobsBtn).onClick { StudentMyJobsActivity.start() }
    }
}
