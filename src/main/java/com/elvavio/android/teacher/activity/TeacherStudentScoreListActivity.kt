/*
 * Shows a teacher the paged list of student scores for one task and lets them remind students
 * about it. onCreate shows a progress bar, binds the adapter, then fetches the task list with
 * argument 3; if it is non-empty, the first task becomes taskSelector.currentTask and set() wires
 * the remind dialog, row clicks and a PageHelper. The action bar's filter button opens
 * taskSelector with three task lists and, after a pick, sets up paging if needed and
 * auto-refreshes. Every score load and reminder reads taskSelector.currentTask and
 * taskSelector.index at call time, so the selector's state decides what the next request asks for.
 */
package com.elvavio.android.teacher.activity

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ToastUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.student.StudentActionBarHelper
import com.lantabex.android.xiyou.teacher.Score
import com.lantabex.android.xiyou.teacher.Task
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.PageHelper
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.helper.isNullOrEmpty
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.util.TaskSelector
import com.elvavio.android.student.util.onClick
import com.elvavio.android.student.util.setOnSingleItemClickListener
import com.elvavio.android.teacher.adapter.TeacherStudentScoreListAdapter

class TeacherStudentScoreListActivity : BaseActivity() {


    /**
     * Stays null until set() runs; the filter callback checks this so paging and the remind button
     * are wired only once.
     */
    private var pageUtil: PageHelper<Score>? = null
    private var adapter: TeacherStudentScoreListAdapter = TeacherStudentScoreListAdapter()


    /**
     * Shared selection state read lazily by listScores and remindAllScore rather than copied when
     * set() runs.
     */
    val taskSelector = TaskSelector()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        StudentActionBarHelper.init(mThis, "成绩", "筛选", View.OnClickListener {
            // Passes the task lists fetched with arguments 3, 1 and 2; the lambda receives the
            // picked task.
            taskSelector.show(mThis as Activity, Si.service.selectScoreTasks(3), Si.service.selectScoreTasks(1) , Si.service.selectScoreTasks(2) , { task ->
                findViewById<TextView>(R.id.taskTitleTxt).text = task?.pickerViewText
                // Covers the case where the first fetch returned no tasks, so set() never ran.
                if (pageUtil == null) set()
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()

                ProgressBarHelper.dismiss(mThis as Activity)

            }, null, false)
        })


        // Stays up until the task-list request below answers, on either success or failure.
        ProgressBarHelper.show(mThis as Activity)
        // Bound before any request so setEmptyView in the callback has a RecyclerView to use.
        adapter.bindToRecyclerView(findViewById<RecyclerView>(R.id.recyclerView))

        Si.service.selectScoreTasks(3).enqueue(object : ResultCallback<List<Task>>() {
            override fun onResponse(result: Result<List<Task>>) {

                ProgressBarHelper.dismiss(this@TeacherStudentScoreListActivity)

                // Null and empty both land here; set() is skipped, so no list loads until a task
                // is picked through the filter.
                if (result.data.isNullOrEmpty()) {
                    ToastUtils.showShort("没有可以打分的任务!")
                    adapter.setEmptyView(R.layout.layout_empty_student)
                }
                else {

                    // Defaults to the first task returned.
                    taskSelector.currentTask = result.data!![0]
                    findViewById<TextView>(R.id.taskTitleTxt).text = taskSelector.currentTask?.pickerViewText


                    set()
                }
            }

            // No paging is set up on failure; only the message is shown.
            override fun onFailure(code: Int, msg: String) {
                ToastUtils.showShort(msg)
                ProgressBarHelper.dismiss(this@TeacherStudentScoreListActivity)
            }
        })

    }


    override fun onGetContentView(): Int {
        return R.layout.activity_teacher_student_score_list
    }


    private fun set() {
        // Found before the list has rows: each row holds a remindBtn of its own.
        val remindBtn = findViewById<LinearLayout>(R.id.remindBtn)
        // The dialog is inflated anew on each tap, so channel choices reset every time it opens.
        remindBtn.onClick {

            val dialogView = layoutInflater.inflate(R.layout.dialog_remind_ways, null, false)

            val mailBtn = dialogView.findViewById<TextView>(R.id.mailBtn)
            // Mail is shown as chosen and cannot be turned off, matching the fixed MAIL_ prefix
            // below.
            mailBtn.isSelected = true
            mailBtn.isEnabled = false

            val smsBtn = dialogView.findViewById<TextView>(R.id.smsBtn)
            smsBtn.onClick {
                it.isSelected = !it.isSelected
            }

            val emailBtn = dialogView.findViewById<TextView>(R.id.emailBtn)
            emailBtn.onClick {
                it.isSelected = !it.isSelected
            }

            val wxBtn = dialogView.findViewById<TextView>(R.id.wxBtn)
            wxBtn.onClick {
                it.isSelected = !it.isSelected
            }

            val dialog = AlertDialog.Builder(mThis)
                    .setView(dialogView)
                    .show()
            // Clears the window background so only the inflated layout is drawn.
            dialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.setCanceledOnTouchOutside(true)

            dialogView.findViewById<ImageView>(R.id.closeBtn).onClick {
                dialog.dismiss()
            }

            // With SMS and WeChat chosen, paths becomes "MAIL_,SMS_,WECHAT_".
            dialogView.findViewById<TextView>(R.id.okBtn).onClick {

                // Mail is always sent; the other channels are appended when selected
                var paths = "MAIL_"

                if (smsBtn.isSelected) paths += ",SMS_"
                if (emailBtn.isSelected) paths += ",EMAIL_"
                if (wxBtn.isSelected) paths += ",WECHAT_"

                ProgressBarHelper.show(mThis as Activity)
                dialog.dismiss()
                // The task id falls back to -1 when no task is current.
                Si.service.remindAllScore(taskSelector.currentTask?.id ?: -1, paths, taskSelector.index).enqueue(object : ResultCallback<Boolean>() {
                    override fun onResponse(result: Result<Boolean>) {
                        // A false result means the reminder was refused; the message says
                        // reminders are limited to once per 24 hours.
                        if (result.data!!) ToastUtils.showShort("提醒成功!")
                        else ToastUtils.showShort("24小时内只能提醒一次!")
                        ProgressBarHelper.dismiss(mThis as Activity)
                    }

                    override fun onFailure(code: Int, msg: String) {
                        ToastUtils.showShort(msg)
                        ProgressBarHelper.dismiss(mThis as Activity)
                    }
                })
            }

        }

        // Opens the detail screen for the Score in the tapped row.
        adapter.setOnSingleItemClickListener { _, _, position ->
            TeacherStudentScoreDetailActivity.start(adapter.getItem(position) as Score)
        }

        pageUtil = PageHelper(object : PageHelper.OnLoadListener<Score> {
            override fun onLoad(refresh: Boolean, resultCallback: ResultCallback<List<Score>>) {
                // Requests pages of 48, taking the page number from pageUtil and passing null for
                // the two filters in between.
                Si.service.listScores(taskSelector.currentTask?.id
                        ?: -1, pageUtil!!.pageNo, 48, null, null, taskSelector.index)
                        .enqueue(resultCallback)
            }
        }, findViewById(R.id.refreshLayout), findViewById(R.id.recyclerView), adapter, object : PageHelper.OnDataLoadedListener<Score> {
            override fun onDataLoaded(data: List<Score>?) {
                // Checks the adapter's full accumulated data, not just the page just loaded, so
                // the remind button is hidden only when the list has no rows at all.
                remindBtn.visibility = if (adapter.data.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
        })

    }


}
