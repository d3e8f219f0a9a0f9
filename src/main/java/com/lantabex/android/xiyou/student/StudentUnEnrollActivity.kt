/*
 * Shows a task the student has not enrolled in yet, fetched by the "id" extra, and lets the
 * student pick one of its groups and enroll. onCreate requests the task detail. bind then fills
 * the header, a full list of groups through TaskGroupAdapter, and a compact single-choice list
 * through TaskGroupAdapter2 inside a hidden panel. The control button opens that panel and then
 * turns into the submit button, and close restores it, so the listener swap and the panel state
 * must change together. After a successful enroll the task is fetched again and its status decides
 * which screen replaces this one.
 */
package com.lantabex.android.xiyou.student

import android.app.Activity
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import android.text.Html
import android.view.LayoutInflater
import android.view.View

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.student.StudentTaskResponse.TaskDetail
import com.lantabex.android.xiyou.student.StudentTaskResponse.TaskGroup
import com.lantabex.android.xiyou.teacher.ProgressBarUtil
import com.elvavio.android.app.model.Result
import com.lantabex.android.xiyou.teacher.ResultCallback
import com.lantabex.android.xiyou.teacher.removeFromParent
import com.jalsatix.android.DialogUtil
import com.lantabex.android.xiyou.teacher.UrlUtil
import com.jalsatix.android.Si
import com.jalsatix.android.bindTextView

import kotlinx.android.synthetic.main.activity_un_enroll.*
import kotlinx.android.synthetic.main.layout_student_task_attach_item.view.*
import kotlinx.android.synthetic.main.layout_student_task_group_item.view.*
import kotlinx.android.synthetic.main.layout_student_task_group_item_2.view.*
import kotlinx.android.synthetic.main.layout_time_range_item.view.*

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.bundleOf

class StudentUnEnrollActivity : StudentBaseActivity() {

    /**
     * While the panel is open control is selected, so Back closes the panel through the close
     * handler instead of leaving the screen.
     */
    override fun onBackPressed() {
        if (control.isSelected) {
            close.performClick()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_un_enroll)
        ActionBarUtil.init(mThis!!, "未报名")
        val id = intent.getLongExtra("id", -1)
        ProgressBarUtil.show(mThis)
        // Asks for the detail with status -2, the same code the routing below sends to this
        // activity, and binds only the first element of the returned list; the progress bar stays
        // up until then, and a failure shows the message and closes the screen.
        Si.getInstance().service.studentTaskDetail(-2, id).enqueue(object : ResultCallback<List<StudentTaskResponse.TaskDetail>>() {
            override fun onResponse(result: Result<List<StudentTaskResponse.TaskDetail>>) {
                bind(result.data!![0])
                ProgressBarUtil.dismiss(mThis)
            }

            override fun onFailure(code: Int, msg: String) {
                ToastUtils.showShort(msg)
                finish()
            }
        })
    }

    /**
     * Renders every group card with its time ranges, contacts and attachments, and wires the
     * practice request and address links.
     */
    class TaskGroupAdapter : BaseQuickAdapter<TaskGroup, BaseViewHolder>(R.layout.layout_student_task_group_item) {
        override fun convert(helper: BaseViewHolder, item: TaskGroup) {
            helper.itemView.group_name.text = item.groupName
            helper.itemView.way.text = item.modeName
            // Holders are recycled, so children added for a previous item are cleared before the
            // new ones are inflated.
            helper.itemView.time_container.removeAllViews()
            helper.itemView.attaches_container.removeAllViews()
            // The attachment area stays hidden unless the loop below adds at least one resource.
            helper.itemView.attaches_container.visibility = View.GONE
            item.taskTimeRanges?.forEach {
                val child = LayoutInflater.from(helper.itemView.context).inflate(R.layout.layout_time_range_item, helper.itemView.time_container, false)
                child.start_time.text = it.startTime
                child.end_time.text = it.endTime
                helper.itemView.time_container.addView(child)
            }
            item.tutorName.bindTextView(helper.itemView.teacher)
            item.baseName.bindTextView(helper.itemView.company_name)
            item.address.bindTextView(helper.itemView.company_address)
            item.contactName.bindTextView(helper.itemView.company_contact)
            item.contactTel.bindTextView(helper.itemView.company_contact_way)
            item.uploadResources?.forEach { resource ->
                helper.itemView.attaches_container.visibility = View.VISIBLE
                val child = LayoutInflater.from(helper.itemView.context).inflate(R.layout.layout_student_task_attach_item, helper.itemView.attaches_container, false)
                child.attach_name.text = resource.resName + "下载"
                helper.itemView.attaches_container.addView(child)
                child.setOnClickListener {
                    // Each attachment opens a download dialog for the URL built from its resPath;
                    // the item view's context is cast to Activity for this.
                    DialogUtil.showDownLoad(helper.itemView.context as Activity, UrlUtil.getImageUrl(resource.resPath), resource.resName)
                }
            }
            helper.itemView.practice_request.setOnClickListener {
                PracticeRequestActivity.start(item.taskId, item.groupId)
            }
            helper.itemView.address_container.setOnClickListener {
                // Passes the address text currently shown on the card, not item.address, to the
                // info screen.
                ActivityUtils.startActivity(bundleOf("title" to "单位地址", "info" to helper.itemView.company_address.text.toString()), StudentEditInfoActivity::class.java)
            }
        }
    }

    /**
     * Single-choice group list: isSelect on each TaskGroup holds the state, and lastSelectView and
     * lastSelectItem point at the currently selected row so it can be cleared when another row is
     * tapped.
     */
    class TaskGroupAdapter2 : BaseQuickAdapter<TaskGroup, BaseViewHolder>(R.layout.layout_student_task_group_item_2) {
        var lastSelectView: View? = null
        var lastSelectItem: TaskGroup? = null

        override fun convert(helper: BaseViewHolder, item: TaskGroup) {
            item.groupName.bindTextView(helper.itemView.name)
            helper.itemView.name.isSelected = item.isSelect
            // convert records the selected row, which is how the tracking is rebuilt when
            // notifyDataSetChanged runs after close has cleared lastSelectView.
            if (item.isSelect) {
                lastSelectView = helper.itemView.name
                lastSelectItem = item
            }
            helper.itemView.name.setOnClickListener {
                // Tapping the row that is already selected does nothing, so a selection can't be
                // toggled off.
                if (lastSelectView == it) {
                    return@setOnClickListener
                }
                // Example: with A selected, tapping B sets A.isSelect to false and unselects its
                // view, then B becomes selected and is remembered as the last one.
                lastSelectItem?.isSelect = false
                lastSelectView?.isSelected = lastSelectItem!!.isSelect
                item.isSelect = !item.isSelect
                helper.itemView.name.isSelected = item.isSelect
                lastSelectView = it
                lastSelectItem = item
            }
        }
    }

    /**
     * Fills the screen from one task and sets up the enroll panel; it builds fresh adapters on
     * each call.
     */
    private fun bind(task: TaskDetail) {
        task_title.text = task.title
        task_title_1.text = task.title
        type_name.text = task.typeName
        request.text = task.description ?: ""
        request.text = Html.fromHtml("<font color=\"#999999\">任务要求：</font>" + "<font color=\"#444444\">${task.description ?: "无"}</font>")
        val adapter = TaskGroupAdapter()
        recyclerView.layoutManager = (LinearLayoutManager(mThis!!))
        adapter.bindToRecyclerView(recyclerView)
        // Moves the header layout out of its parent so it scrolls as the first row of the group
        // list.
        adapter.setHeaderView(header.removeFromParent())
        adapter.setNewData(task.taskGroupVOList)

        val adapter2 = TaskGroupAdapter2()
        recyclerView_1.layoutManager = LinearLayoutManager(mThis)
        adapter2.bindToRecyclerView(recyclerView_1)
        // Preselects the first group so that confirming without a tap still enrolls into a group;
        // with no groups nothing is selected and taskGroup below is null.
        if (task.taskGroupVOList.size > 0)
            task.taskGroupVOList[0].isSelect = true
        adapter2.setNewData(task.taskGroupVOList)

        // The first tap opens the panel and replaces this listener on control with the submit
        // action; close puts clickListener back, which is the only way back to the toggle.
        val clickListener = View.OnClickListener {
            control.isSelected = !control.isSelected
            if (control.isSelected) {
                control.text = "确定"
                control_container.visibility = View.VISIBLE
                it.setOnClickListener { v ->
                    ProgressBarUtil.show(mThis)
                    // Enrolls in whichever group is flagged as selected in the compact list.
                    val taskGroup = adapter2.data.firstOrNull { it.isSelect }
                    Si.getInstance().service.enroll(taskGroup?.taskId, taskGroup?.groupId).enqueue(object : ResultCallback<Any>() {
                        override fun onResponse(result: Result<Any>) {
                            // Other screens are told that the original task changed before the
                            // follow-up fetch runs.
                            EventBus.getDefault().post(TaskStatusChangedEvent(intent.getLongExtra("id", -1)))
                            Si.getInstance().service.studentTaskDetail(taskGroup?.taskId).enqueue(object : ResultCallback<StudentTaskResponse>() {
                                override fun onResponse(result: Result<StudentTaskResponse>) {
                                    ProgressBarUtil.dismiss(mThis)
                                    // This screen is finished first, then the task's current
                                    // status picks the next screen; a status not listed below
                                    // opens nothing.
                                    finish()
                                    when (result.data!!.detail.status) {
                                        // Statuses 0 and 3 both open the not-started detail
                                        // screen.
                                        0,
                                        3 -> {
                                            ActivityUtils.startActivity(bundleOf("id" to taskGroup?.taskId), StudentUnStartTaskDetailActivity::class.java)
                                        }
                                        1 -> {
                                            // 进行中
                                            ActivityUtils.startActivity(bundleOf("id" to taskGroup?.taskId), OngoingTaskActivity::class.java)
                                        }
                                        -1 -> {
                                            // 待填信息
                                            ActivityUtils.startActivity(bundleOf("id" to taskGroup?.taskId), FillFormActivity::class.java)
                                        }
                                        -2 -> {
                                            // 未报名
                                            ActivityUtils.startActivity(bundleOf("id" to taskGroup?.taskId), StudentUnEnrollActivity::class.java)
                                        }
                                        8 -> {
                                            ActivityUtils.startActivity(bundleOf("id" to taskGroup?.taskId), StopedTaskActivity::class.java)
                                        }
                                        9 -> {
                                            ActivityUtils.startActivity(bundleOf("id" to taskGroup?.taskId), FinishedTaskActivity::class.java)
                                        }
                                    }
                                }

                                // The enroll has already succeeded here, so a failed refetch only
                                // hides the progress and shows the message, leaving this screen
                                // open.
                                override fun onFailure(code: Int, msg: String) {
                                    ProgressBarUtil.dismiss(mThis)
                                    ToastUtils.showShort(msg)
                                }

                            })
                        }

                        override fun onFailure(code: Int, msg: String) {
                            ProgressBarUtil.dismiss(mThis)
                            ToastUtils.showShort(msg)
                        }
                    })
                }
            } else {
                control.text = "报名"
                control_container.visibility = View.GONE
            }
        }
        control.setOnClickListener(clickListener)
        // Tapping outside the content acts like close.
        control_container.setOnClickListener {
            close.performClick()
        }
        // Swallows clicks so they don't reach control_container and close the panel
        control_content.setOnClickListener {

        }
        // Resets the panel: hides it, restores the label and the toggle listener, drops the
        // current pick and reselects the first group before redrawing the list.
        close.setOnClickListener {
            control_container.visibility = View.GONE
            control.text = "报名"
            control.isSelected = false
            control.setOnClickListener(clickListener)
            adapter2.lastSelectItem?.isSelect = false
            adapter2.lastSelectView = null
            if (task.taskGroupVOList.size > 0)
                task.taskGroupVOList[0].isSelect = true
            adapter2.notifyDataSetChanged()
        }
        // An "enroll" extra opens the panel immediately, as if control had been tapped.
        if (intent.getBooleanExtra("enroll", false)) {
            control.performClick()
        }
    }
}
