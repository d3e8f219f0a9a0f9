/*
 * Shows one task's details. The Task from the "task" extra supplies only the id, and the first
 * element of the detail response replaces it. Title, description, type name and arrangement are
 * filled in. Each group info becomes the single child of a TaskGroup, and these are listed through
 * TaskGroupAdapter. The banner, and for arrangeType 2 the student-list row, are moved out of the
 * layout into the adapter's header and footer. The progress bar is shown before the request and
 * dismissed on both success and failure.
 */
package com.lantabex.android.xiyou.teacher

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.lantabex.android.xiyou.R
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.teacher.util.TeacherActionBarUtil
import java.io.Serializable

class TaskDetailActivity: BaseActivity() {
    internal var task: Task? = null

    override fun onCreate (savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_task_detail)
        TeacherActionBarUtil.init(this, R.string.task_detail)
        val d = intent.getSerializableExtra("task")
        // A missing extra, or one that is not a Task, closes the activity without making a
        // request.
        if (d !is Task) {
            finish()
            return
        }
        task = d
        val select = findViewById<TextView>(R.id.select)
        ProgressBarHelper.show(this)
        // The task's id must be non-null.
        Si.service.taskDetail(task!!.id!!).enqueue(object : ResultCallback<List<Task>>() {
            @SuppressLint("SetTextI18n")
            override fun onResponse (result: Result<List<Task>>) {
                // The response list must be non-empty; only index 0 is used.
                task = (result.data!! as List<Any?>)[0] as Task?
                findViewById<TextView>(R.id.title).text = task!!.title
                findViewById<TextView>(R.id.description).text = task!!.description
                findViewById<TextView>(R.id.type).text = task!!.typeName
                val dispatchWay = findViewById<TextView>(R.id.dispatch_way)
                // An arrangeType other than 1 or 2 leaves the text from the layout.
                if (task!!.arrangeType == 1) {
                    dispatchWay.setText(R.string.plan)
                } else if (task!!.arrangeType == 2) {
                    dispatchWay.setText(R.string.sign_up)
                }
                val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
                recyclerView.layoutManager = LinearLayoutManager(this@TaskDetailActivity)
                val list = ArrayList<MultiItemEntity>()
                val size = task!!.taskGroupVOList.size
                for (i in 0 until size) {
                    val taskGroupVO = task!!.taskGroupVOList[i] as TaskGroupInfo
                    // Each child carries the task's arrangeType, copied from the parent task.
                    taskGroupVO.arrangeType = task!!.arrangeType
                    // For example, three group infos produce TaskGroup(0), TaskGroup(1) and
                    // TaskGroup(2), each with one child.
                    val taskGroup = TaskGroup(i)
                    taskGroup.addSubItem(taskGroupVO)
                    list.add(taskGroup)
                }
                val adapter = TaskGroupAdapter(list)
                adapter.bindToRecyclerView(recyclerView)
                val ban = findViewById<View>(R.id.banner)
                (ban.parent as ViewGroup).removeView(ban)
                adapter.addHeaderView(ban)
                if (task!!.arrangeType == 2) {
                    val studentList = findViewById<View>(R.id.student_list)
                    (studentList.parent as ViewGroup).removeView(studentList)
                    adapter.addFooterView(studentList)
                    // The tap passes the current taskStudentList as the "students" extra. If that
                    // list is null, StudentListActivity's cast fails and it finishes at once.
                    studentList.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            val bundle = Bundle()
                            bundle.putSerializable("students", task!!.taskStudentList as Serializable?)
                            ActivityUtils.startActivity(bundle, StudentListActivity::class.java)
                        }
                    })
                }
                // The selected count is written as the list size, for example 5 students gives
                // "已选择5人>". A null list shows 0.
                if (task!!.taskStudentList != null) {
                    val builder = StringBuilder()
                    builder.append("已选择")
                    builder.append(task!!.taskStudentList!!.size).append("人>")
                    select.text = builder.toString()
                } else {
                    select.text = "已选择0人>"
                }
                ProgressBarHelper.dismiss(this@TaskDetailActivity)
            }

            // On failure the progress bar is dismissed and the message is shown.
            override fun onFailure (code: Int, msg: String) {
                ProgressBarHelper.dismiss(this@TaskDetailActivity)
                ToastUtils.showShort(msg)
            }
        })
    }
}
