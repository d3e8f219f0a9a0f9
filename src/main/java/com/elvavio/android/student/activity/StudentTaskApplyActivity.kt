/*
 * Shows a task's companies and jobs so a student can pick ranked choices and submit them as a
 * sign-up. The screen is opened with a task id; onInitData loads the task detail, converts it, and
 * hands it to bind, which sets up the header, buttons and action bar according to the task's
 * status, editable flag and sign-up window. Selections live in the company adapter's
 * selectedApplyArr. The same list object is sorted and shown in the horizontal selected list and
 * mapped into the submit request. onInitView must run before bind, because bind reads views
 * through the adapter's header layout.
 */
package com.elvavio.android.student.activity

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.StudentTaskFragmentRefreshEvent
import com.lantabex.android.xiyou.student.StudentActionBarHelper
import com.lantabex.android.xiyou.teacher.removeFromParent
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.helper.SiHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.model.EnrollTaskSignUpParam
import com.elvavio.android.student.model.TaskApplyVO
import com.elvavio.android.student.model.response.TaskDetailForAppResponse
import com.elvavio.android.student.util.onClick

import kotlinx.android.synthetic.main.activity_student_task_apply.*
import kotlinx.android.synthetic.main.activity_student_task_apply.view.*

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.imageResource

/**
 * 提交意向
 */

@SuppressLint("SetTextI18n")
class StudentTaskApplyActivity : BaseActivity() {
    companion object {
        /**
         * Puts the id under the key "id", which onInitData reads back with -1 as its fallback.
         */
        fun start(id: Long) {
            val bundle = bundleOf(
                    "id" to id
            )
            ActivityUtils.startActivity(bundle, StudentTaskApplyActivity::class.java)
        }
    }

    private val selectedAdapter = SelectedApplyAdapter()
    lateinit var adapter: TaskApplyCompanyAdatper
    override fun onInitView() {
        adapter = TaskApplyCompanyAdatper()
        recyclerView.layoutManager = LinearLayoutManager(mThis)
        adapter.bindToRecyclerView(recyclerView)
        // The layout's header view is detached and re-attached as the adapter's header, which is
        // why bind reaches it through adapter.headerLayout rather than directly.
        adapter.addHeaderView(header.removeFromParent())
        selectedRecylerView.layoutManager = LinearLayoutManager(mThis, RecyclerView.HORIZONTAL, false)
        selectedAdapter.bindToRecyclerView(selectedRecylerView)
    }

    override fun onInitData() {
        ProgressBarHelper.show(mThis)
        val id = intent.getLongExtra("id", -1)
        // The progress bar shown above is dismissed either by the null-task branch or at the end
        // of bind. On failure the message is shown and the screen closes.
        Si.service.taskDetailForApp(id).enqueue(object : ResultCallback<TaskDetailForAppResponse?>() {
            override fun onResponse(result: Result<TaskDetailForAppResponse?>) {
                val task = SiHelper.convertResponseToVO(result.data)
                // On a missing task the loading bar is dismissed and the screen closes, since
                // bind is never reached.
                if (task == null) {
                    ToastUtils.showShort("查不到该任务的相关信息")
                    ProgressBarHelper.dismiss(mThis)
                    finish()
                    return
                }

                bind(task)
            }

            override fun onFailure(code: Int, msg: String) {
                ToastUtils.showShort(msg)
                finish()
            }
        })
    }

    /**
     * Status sets the button and background first. The editable branch then overrides both, so an
     * editable task always shows ic_dqw2 and a visible button whatever its status.
     */
    private fun bind(task: TaskApplyVO) {
        when (task.status) {
            "待审定" -> {
                okBtn.visibility = View.GONE
                headerBackground.imageResource = R.drawable.ic_dqw1
            }
            "未报名" -> {
                okBtn.visibility = View.VISIBLE
                headerBackground.imageResource = R.drawable.ic_dqw2
            }
        }



        if (task.editable) {//是否可以修改
            StudentActionBarHelper.init(mThis, "重新报名")
            headerBackground.imageResource = R.drawable.ic_dqw2
            adapter.headerLayout.status.visibility = View.GONE
            okBtn.visibility = View.VISIBLE
            // Forces the adapter into the "未报名" mode so earlier choices can be changed, even if
            // the task's own status differs.
            adapter.status = "未报名"
            task.companies?.forEach { companyVO -> //单个公司的选择
                companyVO.selectedJobs?.forEach { jobVO ->
                    adapter.selectedApplyArr.add(SelectedApply(jobVO, companyVO, jobVO.index - 1))

                    // Marks the matching entry in the company's job list so the list shows it as
                    // chosen. A selected job whose id is not in jobs is still added to
                    // selectedApplyArr but marks nothing.
                    companyVO.jobs.firstOrNull { it.id == jobVO.id }?.run {
                        this.isSelect = true
                    }
                }
            }

            showSelectedApply()
        } else {
            adapter.status = task.status
            if (!task.isStarted()) {//报名不开始
                okBtn.isEnabled = false
                okBtn.text = "报名还未开始"
            }

            // Checked after the not-started case, so if both hold the button reads "报名已经结束".
            if (task.isOver()) {//报名结束
                okBtn.isEnabled = false
                okBtn.text = "报名已经结束"
            }

            // Only "待审定" gets the "更多" action that opens the more-info screen. Other statuses
            // besides "未报名" leave the action bar untouched here.
            when (task.status) {
                "待审定" -> StudentActionBarHelper.init(mThis, task.status, "更多", View.OnClickListener {
                    StudentSubmitMoreInfoActivity.start(task.id)
                })
                "未报名" -> {
                    StudentActionBarHelper.init(mThis, task.status)
                }
            }
        }

        adapter.headerLayout.taskName.text = task.title
        adapter.headerLayout.status.text = task.status
        adapter.headerLayout.status.backgroundResource = task.stautsBackground
        adapter.headerLayout.startTime.text = task.startTime
        adapter.headerLayout.finishTime.text = task.finishTime
        adapter.headerLayout.maximumChoice.text = "每个学生最多可填报${task.maximumChoice}个志愿"
        adapter.setNewData(task.companies)
        // maximumChoice is assigned after setNewData, so items bound during setNewData may see the
        // adapter's previous limit.
        adapter.maximumChoice = task.maximumChoice
        okBtn.onClick {
            if (adapter.selectedApplyArr.isEmpty()) {
                ToastUtils.showShort("填报志愿不能为空")
                return@onClick
            }
            AlertDialog.Builder(mThis)
                    .setMessage("报名提交后不可修改，是否确定报名?")
                    .setPositiveButton("确定") { _, _ ->
                        val listSource = adapter.selectedApplyArr
                        ProgressBarHelper.show(mThis)
                        // Each selection becomes one intention; volunteerIndex is the zero-based
                        // index plus one, so the list order sent follows selectedApplyArr's
                        // current order.
                        Si.service.enrollTaskSignUp(EnrollTaskSignUpParam(
                                task.id,
                                listSource.map { item ->
                                    EnrollTaskSignUpParam.Intention(
                                            volunteerIndex = item.index + 1,
                                            jobId = item.jobVO.id
                                    )
                                }
                        )).enqueue(object : ResultCallback<Any>() {
                            override fun onResponse(result: Result<Any>) {
                                ToastUtils.showShort("报名成功!")
                                ProgressBarHelper.dismiss(mThis)
                                // Posts the refresh event so task list screens reload. A task
                                // submitted for the first time (not editable) then continues to
                                // the more-info screen, while a re-submission just closes.
                                EventBus.getDefault().post(StudentTaskFragmentRefreshEvent())
                                finish()
                                if (!task.editable) StudentSubmitMoreInfoActivity.start(task.id)
                            }

                            // On failure the screen stays open with the selections intact so the
                            // student can retry.
                            override fun onFailure(code: Int, msg: String) {
                                ToastUtils.showShort(msg)
                                ProgressBarHelper.dismiss(mThis)
                            }
                        })
                    }.setNegativeButton("取消", null).show()
        }
        // Pairs with the show in onInitData.
        ProgressBarHelper.dismiss(mThis)
    }

    fun showSelectedApply() {
        val selectedApplyArr = adapter.selectedApplyArr
        // Sorts the adapter's own list in place by zero-based index so both lists display choices
        // in ranking order; selectedAdapter receives this same list object, not a copy.
        if (selectedApplyArr.size > 1) {
            selectedApplyArr.sortBy {
                it.index
            }
        }

        if (adapter.selectedApplyArr.isEmpty()) {
            selectedRecylerViewContainer.visibility = View.GONE
        } else {
            selectedRecylerViewContainer.visibility = View.VISIBLE
            selectedAdapter.setNewData(adapter.selectedApplyArr)
        }
    }

    override fun onBackPressed() {
        // The exit confirmation appears only once at least one choice is held. Confirming calls
        // the superclass handler directly, skipping this check so the dialog does not reopen.
        if (adapter.selectedApplyArr.isNotEmpty()) {
            AlertDialog.Builder(mThis)
                    .setMessage("确定退出报名吗?")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定", object : DialogInterface.OnClickListener {
                        override fun onClick(di: DialogInterface?, i: Int) {
                            super@StudentTaskApplyActivity.onBackPressed()
                        }
                    })
                    .show()
        } else super.onBackPressed()
    }

    /**
     * Supplies the layout whose views the synthetic imports above reference.
     */
    override fun onGetContentView(): Int = R.layout.activity_student_task_apply
}
