/*
 * Shows a task the student has not enrolled in yet and lets them enroll in one of its groups.
 * onCreate loads the task by the "id" extra. bind fills in the title, type and requirement, lists
 * each group's full details in one list, and shows the group names as selectable chips in a second
 * list. The control button opens an enrollment panel, and a further tap enrolls in the selected
 * group, posts a status event, loads the student's task detail and moves on to
 * StudentTaskDetailActivity. Closing the panel resets the button and the selection back to the
 * first group; the selection lives in each TaskGroup's isSelect flag and in TaskGroupAdapter2's
 * last-selected fields.
 */
package com.lantabex.android.xiyou.student

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.StudentTaskFragmentRefreshEvent
import com.lantabex.android.xiyou.teacher.removeFromParent
import com.jalsatix.android.Si
import com.jalsatix.android.bindTextView
import com.elvavio.android.app.helper.DialogHelper
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.activity.StudentTaskDetailActivity
import com.elvavio.android.student.helper.TeacherContainerHelper
import com.elvavio.android.student.model.request.TaskDetailRequest
import com.elvavio.android.student.model.response.TaskDetailResponse
import com.elvavio.android.student.util.onClick

import kotlinx.android.synthetic.main.activity_un_enroll_task.*
import kotlinx.android.synthetic.main.layout_student_task_group_item.view.*
import kotlinx.android.synthetic.main.layout_student_task_group_item_2.view.*

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.bundleOf

class StudentUnEnrollTaskActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_un_enroll_task)
        StudentActionBarHelper.init(mThis, "未报名")
        // A missing extra gives -1, which is sent unchanged to taskDetail and reused later in
        // TaskStatusChangedEvent.
        val id = intent.getLongExtra("id", -1)
        ProgressBarHelper.show(mThis)
        Si.service.taskDetail(TaskDetailRequest(id, -2))
            .enqueue(object : ResultCallback<TaskDetailResponse>() {
                override fun onResponse(result: Result<TaskDetailResponse>) {
                    // Only the first entry of taskVOS is used. Null data or an empty list gives
                    // null, and bind then finishes the screen.
                    val detail = result.data?.taskVOS?.getOrNull(0)
                    bind(detail)
                    ProgressBarHelper.dismiss(mThis)
                }

                override fun onFailure(code: Int, msg: String) {
                    ToastUtils.showShort(msg)
                    finish()
                }

            })

    }

    /**
     * Fills the views and wires every click handler; a null detail closes the screen instead.
     */
    private fun bind(detail: StudentTaskResponse.TaskDetail?) {
        if (detail == null) {
            finish()
            return
        }
        task_title.text = detail?.title
        task_title_1.text = detail?.title
        type_name.text = detail.typeName
        request.text = detail.description ?: ""
        // The label and the value get different colours through font tags parsed by Html.fromHtml;
        // a missing description shows the fallback literal.
        request.text = Html.fromHtml(
            "<font color=\"#999999\">任务要求：</font><font color=\"#444444\">" + (detail.description
                ?: "无") + "</font>"
        )

        val adapter = TaskGroupAdapter()
        recyclerView.layoutManager = LinearLayoutManager(mThis)
        adapter.bindToRecyclerView(recyclerView)
        // The header is detached from its current parent first, because a view can belong to only
        // one parent at a time.
        adapter.setHeaderView(header.removeFromParent())
        adapter.setNewData(detail.taskGroupVOList)


        val adapter2 = TaskGroupAdapter2()
        recyclerView_1.layoutManager = LinearLayoutManager(mThis)
        adapter2.bindToRecyclerView(recyclerView_1)
        // The first group is marked selected before setNewData, so that convert records it as
        // lastSelectItem. A null or empty list leaves nothing selected.
        detail.taskGroupVOList?.let {
            if (it.size > 0) {
                it[0].isSelect = true
            }
        }
        adapter2.setNewData(detail.taskGroupVOList)


        // The first tap opens the panel and sets the button's click handler to the enroll action,
        // so the next tap submits rather than toggles. pageClose puts controlListener back.
        val controlListener = object : View.OnClickListener {

            override fun onClick(v: View) {
                control.isSelected = !control.isSelected
                if (control.isSelected) {
                    control.text = "确定"
                    control_container.isVisible = true
                    v.onClick {
                        ProgressBarHelper.show(mThis)
                        // Takes the first group whose isSelect is true. If none is selected,
                        // taskId and groupId are sent as null.
                        val group = adapter2.data.find { it.isSelect }
                        Si.service.enroll(group?.taskId, group?.groupId)
                            .enqueue(object : ResultCallback<Any>() {
                                override fun onResponse(result: Result<Any>) {
                                    // The event carries the "id" extra this screen was opened
                                    // with, not the group's taskId.
                                    EventBus.getDefault().post(TaskStatusChangedEvent(intent.getLongExtra("id", -1)));
                                    // A second request fetches the student's task detail, so that
                                    // the next screen receives its id and status.
                                    Si.service.studentTaskDetail(group?.taskId)
                                        .enqueue(object :
                                            ResultCallback<StudentTaskResponse>() {
                                            override fun onResponse(result: Result<StudentTaskResponse>) {
                                                ProgressBarHelper.dismiss(mThis)
                                                finish()
                                                val taskId = result?.data?.detail?.id
                                                val status = result?.data?.detail?.status
                                                StudentTaskDetailActivity.start(taskId, status = status)
                                                EventBus.getDefault()
                                                    .post(StudentTaskFragmentRefreshEvent())
                                            }

                                            override fun onFailure(code: Int, msg: String) {

                                                ProgressBarHelper.dismiss(mThis)
                                                ToastUtils.showShort(msg)
                                            }
                                        })
                                }

                                override fun onFailure(code: Int, msg: String) {
                                    ProgressBarHelper.dismiss(mThis)
                                    ToastUtils.showShort(msg)
                                }
                            })
                    }
                } else {
                    control.text = "报名"
                    control_container.isVisible = false
                }
            }
        }
        control.onClick(listener = controlListener)
        // A tap on the container outside the content acts the same as pressing pageClose.
        control_container.onClick {
            pageClose.performClick()
        }
        // Consume clicks on the content so they don't close the container
        control_content.onClick {
        }
        // Restores the closed state: it hides the panel, resets the button's text, selected flag
        // and click handler, and moves the chip selection back to the first group.
        pageClose.onClick {
            control_container.isVisible = false
            control.text = "报名"
            control.isSelected = false
            control.onClick(listener = controlListener)
            // Clearing the old selection and lastSelectView lets convert record the new one during
            // the rebind. For example, with B chosen out of A, B and C, B becomes false and A
            // true, and notifyDataSetChanged makes convert set lastSelectItem to A.
            adapter2.lastSelectItem?.isSelect = false
            adapter2.lastSelectView = null
            detail.taskGroupVOList?.let {
                if (it.size > 0) {
                    it[0].isSelect = true
                }
            }
            adapter2.notifyDataSetChanged()

        }
        // An "enroll" extra opens the panel straight away by simulating a tap on the button.
        if(intent.getBooleanExtra("enroll",false)){
            control.performClick()
        }
    }

    /**
     * While the panel is open, back closes the panel; otherwise it leaves the screen.
     */
    override fun onBackPressed() {
        if (control.isSelected) {
            pageClose.performClick()
        } else super.onBackPressed()
    }

    /**
     * Binds one full card per group, with its time ranges, teachers, company details, attachments
     * and links to the requirement and address screens.
     */
    class TaskGroupAdapter :
        BaseQuickAdapter<StudentTaskResponse.TaskGroup, BaseViewHolder>(R.layout.layout_student_task_group_item) {
        @SuppressLint("SetTextI18n")
        override fun convert(
            helper: BaseViewHolder,
            item: StudentTaskResponse.TaskGroup
        ) {
            helper.itemView.group_name.text = item.groupName
            helper.itemView.way.text = item.modeName
            // Holders are recycled, so the time and attachment containers are cleared before
            // refilling. Without this, rows from an earlier group would pile up.
            helper.itemView.time_container.removeAllViews()
            helper.itemView.attaches_container.removeAllViews()
            // The attachment area stays hidden unless the loop below adds at least one resource.
            helper.itemView.attaches_container.isVisible = false
            item.taskTimeRanges?.forEach {
                val view = LayoutInflater.from(helper.itemView.context)
                    .inflate(R.layout.layout_time_range_item, helper.itemView.time_container, false)
                view.findViewById<TextView>(R.id.startTime).text = it.startTime
                view.findViewById<TextView>(R.id.finishTime).text = it.endTime
                helper.itemView.time_container.addView(view)
            }

            val teacherContainer = helper.itemView.teacherContainer
            TeacherContainerHelper.bind(teacherContainer, item.taskTeacherList)

            item.baseName.bindTextView(helper.itemView.company_name)
            item.address.bindTextView(helper.itemView.company_address)
            item.contactName.bindTextView(helper.itemView.company_contact)
            item.contactTel.bindTextView(helper.itemView.company_contact_way)

            item?.uploadResources?.forEach { uploadResource ->
                helper.itemView.attaches_container.isVisible = true
                val view = LayoutInflater.from(helper.itemView.context)
                    .inflate(
                        R.layout.layout_student_task_attach_item,
                        helper.itemView.attaches_container,
                        false
                    )
                // The visible label is the resource name followed by a fixed suffix.
                view.findViewById<TextView>(R.id.attach_name).text =
                    uploadResource.resName + "下载"
                helper.itemView.attaches_container.addView(view)
                view.onClick {
                    DialogHelper.showDownLoad(helper.itemView.context as Activity, uploadResource)
                }
            }
            helper.itemView.practice_request.onClick {
                // A missing taskId or groupId is passed as -1.
                PracticeRequestActivity.start(item?.taskId ?: -1, item?.groupId ?: -1)
            }

            helper.itemView.address_container.onClick {
                val pair = Pair("title", "单位地址")
                // Sends the address text as it is currently displayed, together with a fixed
                // title.
                val pair1 = Pair("KEY_INFO", helper.itemView.company_address.text.toString())
                ActivityUtils.startActivity(bundleOf(pair, pair1), StudentEditInfoActivity::class.java)
            }
        }
    }

    /**
     * Shows the group names as chips of which only one is selected at a time.
     */
    class TaskGroupAdapter2 :
        BaseQuickAdapter<StudentTaskResponse.TaskGroup, BaseViewHolder>(R.layout.layout_student_task_group_item_2) {

        /**
         * These fields hold the currently selected group and its chip view. They are set in
         * convert for the item marked isSelect and updated on each chip tap.
         */
        var lastSelectItem: StudentTaskResponse.TaskGroup? = null
        var lastSelectView: View? = null
        override fun convert(
            helper: BaseViewHolder,
            item: StudentTaskResponse.TaskGroup
        ) {
            item.groupName.bindTextView(helper.itemView.name)
            // The chip's selected look always follows the item's isSelect flag when it is bound.
            helper.itemView.name.isSelected = item.isSelect
            if (item.isSelect) {
                lastSelectView = helper.itemView.name
                lastSelectItem = item
            }
            helper.itemView.name.onClick {
                // Tapping the chip that is already selected does nothing, so once a chip is chosen
                // it cannot be deselected by tapping it.
                if (it == lastSelectView) return@onClick
                lastSelectItem?.isSelect = false
                // Because this is a safe-call assignment, the right side is evaluated only when
                // lastSelectView is not null.
                lastSelectView?.isSelected = lastSelectItem!!.isSelect
                // The tapped item is never the current selection at this point, so the toggle sets
                // it to true. For example, with A selected, tapping B makes A false and B true,
                // and B becomes the last selection.
                item.isSelect = !item.isSelect
                helper.itemView.name.isSelected = item.isSelect
                lastSelectView = it
                lastSelectItem = item
            }
        }
    }
}
