/*
 * Shows one application that is under qualification review. It reads the "id" extra and fetches
 * ApplyInfoStudentResponse while a progress indicator shows. bind then fills the task, group,
 * company and teacher views, adds one row per task time range and one per department audit, and
 * opens the practice request screen on tap. A failed request or a null payload closes the screen.
 */
package com.elvavio.android.student.activity

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.student.PracticeRequestActivity
import com.lantabex.android.xiyou.student.StudentActionBarHelper
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.helper.TeacherContainerHelper
import com.elvavio.android.student.model.response.ApplyInfoStudentResponse
import com.elvavio.android.student.util.onClick

import org.jetbrains.anko.bundleOf

/**
 * 任务详情页面
 */
class StudentApplyTaskDetailActivity : BaseActivity() {

    companion object {
        /**
         * Passes the application id as the "id" extra, which onCreate reads.
         */
        fun start(id: Long) {
            ActivityUtils.startActivity(
                    bundleOf("id" to id), StudentApplyTaskDetailActivity::class.java
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_student_un_start_task_detail)

        StudentActionBarHelper.init(mThis, "资格审核中")

        // A missing extra is still sent to applyInfoStudent as -1.
        val id = intent.getLongExtra("id", -1)
        ProgressBarHelper.show(mThis)
        Si.service.applyInfoStudent(id).enqueue(object : ResultCallback<ApplyInfoStudentResponse>(){
            override fun onResponse(result: Result<ApplyInfoStudentResponse>) {
                // bind runs before the indicator is dismissed. A null payload makes bind finish
                // the screen.
                bind(result.data)
                ProgressBarHelper.dismiss(mThis)
            }
            // A failure shows the server message and closes the screen.
            override fun onFailure(code: Int, msg: String) {
                ToastUtils.showShort(msg)
                finish()
            }
        })
    }

    private fun bind(data: ApplyInfoStudentResponse?) {
        if (data == null) {
            finish()
            return
        }
        findViewById<TextView>(R.id.task_title).text = data.title
        findViewById<TextView>(R.id.type_name).text = data.typeName

        findViewById<TextView>(R.id.way).text = data.groupVO.modeName
        findViewById<TextView>(R.id.group_name).text = data.groupVO.groupName
        findViewById<TextView>(R.id.company_name).text = data.groupVO.baseName
        findViewById<TextView>(R.id.company_address).text = data.groupVO.addr
        findViewById<TextView>(R.id.company_contact).text = data.groupVO.contactName
        findViewById<TextView>(R.id.company_contact_way).text = data.groupVO.contactTel

        TeacherContainerHelper.bind(findViewById(R.id.teacherContainer), data.groupVO.teacherList)

        // A null list of ranges adds no rows. Each row is inflated against time_container so its
        // layout params apply, then added to it explicitly.
        data.groupVO.getTaskTimeRanges()?.forEach {
            LayoutInflater.from(mThis).inflate(
                    R.layout.layout_time_range_item, findViewById<LinearLayout>(R.id.time_container), false
            ).apply {
                findViewById<TextView>(R.id.startTime).text = it.startTime
                findViewById<TextView>(R.id.finishTime).text = it.endTime
            }.also {
                findViewById<LinearLayout>(R.id.time_container).addView(it)
            }
        }
        // Each audit row shows its title and time. Status 0 shows a red "not passed" state and
        // status 1 a green "passed" state. Any other status keeps the icon and text the layout
        // defines.
        data.applyDepartmentAudits.forEachIndexed { index, d ->
            layoutInflater.inflate(R.layout.layout_log_list_item, null).apply {
                this.findViewById<TextView>(R.id.nameTxt).text = d.title
                this.findViewById<TextView>(R.id.timeTxt).text = d.timeToString()
                when (d.status) {
                    0 -> {
                        this.findViewById<ImageView>(R.id.iconImg).setImageResource(R.drawable.ic_rc)
                        this.findViewById<TextView>(R.id.statusTxt).text = "未通过"
                        this.findViewById<TextView>(R.id.statusTxt).setTextColor(Color.parseColor("#ffff575b"))
                    }
                    1 -> {
                        this.findViewById<ImageView>(R.id.iconImg).setImageResource(R.drawable.ic_gc)
                        this.findViewById<TextView>(R.id.statusTxt).text = "已通过"
                        this.findViewById<TextView>(R.id.statusTxt).setTextColor(Color.parseColor("#1BB362"))
                    }
                    else -> {}
                }
            }.also {
                findViewById<LinearLayout>(R.id.logContainer).addView(it)
                // The first row hides its top connector and the last row hides its bottom one.
                // With a single entry both cases apply.
                if (index == 0) it.findViewById<View>(R.id.topLine).visibility = View.INVISIBLE
                if (index == data.applyDepartmentAudits.size - 1) it.findViewById<View>(R.id.bottomLine).visibility = View.INVISIBLE
            }
        }
        // Opens PracticeRequestActivity for this application's id with -2 as the second argument.
        findViewById<LinearLayout>(R.id.practice_request).onClick {
            PracticeRequestActivity.start(data.id, -2L)
        }
    }
}
