/*
 * Binds three kinds of list rows (task entries, enrollable tasks and internship applications) in
 * one RecyclerView adapter. The layout is chosen by item type, and the row content by the item's
 * runtime class. While attached to a RecyclerView, the adapter listens on the default EventBus for
 * task status changes, refetches that task's detail and swaps the matching row. A single-selection
 * mode shifts each row's content aside to reveal a select block. The chosen item is kept in
 * lastSelected and compared by equality on every bind.
 */
package com.elvavio.android.student.adapter

import android.annotation.SuppressLint
import android.app.Activity

import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.student.StudentTaskResponse
import com.lantabex.android.xiyou.student.TaskStatusChangedEvent
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.student.activity.StudentApplyTaskDetailActivity
import com.elvavio.android.student.activity.StudentTaskApplyActivity
import com.elvavio.android.student.activity.StudentTaskDetailActivity
import com.elvavio.android.student.model.TaskListItemVO
import com.elvavio.android.student.model.TaskVo
import com.elvavio.android.student.model.response.ApplyListStudentResponse
import com.elvavio.android.student.util.onClick

import java.text.SimpleDateFormat
import java.util.Locale

import kotlinx.android.synthetic.main.layout_student_task_list_item.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.backgroundResource

class StudentTaskAdapter(
        val activity: Activity?,
        private val showTimeRange: Boolean = true // 时间段显示
) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(arrayListOf()) {

    /**
     * Turning the mode off drops the selection and requests a full redraw. Turning it on does not
     * refresh any rows, so the caller must notify the adapter for the select blocks to appear.
     */
    var isSelectMode = false
        set(value) {
            if (!value) {
                clearSelected()
            }
            field = value
        }
    /**
     * Holds at most one selected row. It is matched with == in isItemSelected.
     */
    var lastSelected: MultiItemEntity? = null

    /**
     * Types 0 and 1 share the task-row layout, and type 2 uses the application-row layout. The
     * type comes from each entity's itemType.
     */
    init {
        addItemType(0, R.layout.layout_student_task_list_item)
        addItemType(1, R.layout.layout_student_task_list_item)
        addItemType(2, R.layout.layout_student_task_apply_list_item)
    }

    /**
     * The guard is needed because EventBus throws when an already-registered subscriber registers
     * again, and attach can happen more than once.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * Unregistering here stops events from reaching an adapter that is no longer shown.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Runs on the main thread. A progress bar is shown over activity until the request answers
     * either way.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTaskStatusChanged(event: TaskStatusChangedEvent) {
        ProgressBarHelper.show(activity)
        Si.service.studentTaskDetail(event.taskId)
                .enqueue(object : ResultCallback<StudentTaskResponse>() {
                    override fun onResponse(result: Result<StudentTaskResponse>) {
                        ProgressBarHelper.dismiss(activity)
                        // Copies the string form of taskStudentConfigDetail into the detail before
                        // it replaces the row. A null value becomes the text "null".
                        result.data?.detail?.configDetails =
                                result.data?.taskStudentConfigDetail.toString()
                        val detail = result.data?.detail ?: return
                        // The row is found by equals against the current data. If no row equals
                        // the fetched detail, the list is left unchanged.
                        val index = data.indexOf(detail)
                        if (index < 0) return
                        data[index] = detail
                        notifyDataSetChanged()

                    }

                    // On failure, only the progress bar is dismissed, and the row keeps its old
                    // content.
                    override fun onFailure(code: Int, msg: String) {
                        ProgressBarHelper.dismiss(activity)
                    }
                })
    }

    /**
     * View holders are recycled, so each branch must set every view it depends on.
     */
    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        if (item is TaskListItemVO) {
            helper.itemView.sign_in.onClick {
                StudentTaskDetailActivity.start(item.id, 1)
            }
            helper.itemView.leave.onClick {
                StudentTaskDetailActivity.start(item.id, 2)
            }
            helper.itemView.manual.onClick {
                StudentTaskDetailActivity.start(item.id, 3)
            }
            helper.itemView.change.onClick {
                StudentTaskDetailActivity.start(item.id, 4)
            }

            // Hides and disables every action first, so buttons from a previously bound item do
            // not leak into this row.
            helper.itemView.fillForm.isVisible = false
            helper.itemView.enroll.isVisible = false
            helper.itemView.sign_in.isVisible = false
            helper.itemView.sign_in.isEnabled = false
            helper.itemView.manual.isVisible = false
            helper.itemView.manual.isEnabled = false
            helper.itemView.change.isVisible = false
            helper.itemView.change.isEnabled = false
            helper.itemView.leave.isVisible = false
            helper.itemView.leave.isEnabled = false

            helper.itemView.status.text = item.style.statusTxt
            helper.itemView.status.backgroundResource = item.style.statusBackground
            helper.itemView.startTimeTxt.text = "开始时间："
            helper.itemView.finishTimeTxt.text = "结束时间："
            helper.itemView.title.text = item.title
            helper.itemView.startTime.text = item.startTimeTxt
            helper.itemView.finishTime.text = item.finishTimeTxt
            // With status 6, only fillForm shows. With status 1, only enroll shows. Any other
            // status shows leave, enabled by isConfigEnable(4), plus the configured buttons.
            if (item.status == 6) {
                helper.itemView.fillForm.isVisible = true
            } else if (item.status == 1) {
                helper.itemView.enroll.isVisible = true
            } else {
                helper.itemView.leave.isVisible = true
                helper.itemView.leave.isEnabled = item.isConfigEnable(4)
                // show and enable the action buttons configured for this task
                item.configs.forEach {
                    when (it.toInt()) {
                        1 -> {
                            helper.itemView.sign_in.isVisible = true
                            helper.itemView.sign_in.isEnabled = item.isConfigEnable(it.toInt())
                        }
                        2 -> {
                            helper.itemView.manual.isVisible = true
                            helper.itemView.manual.isEnabled = item.isConfigEnable(it.toInt())
                        }
                        3 -> {
                            helper.itemView.change.isVisible = true
                            helper.itemView.change.isEnabled = item.isConfigEnable(it.toInt())
                        }
                    }
                }
            }
            helper.itemView.onClick {
                // Tapping the row passes -2 when status is 1, and null otherwise.
                StudentTaskDetailActivity.start(item.id, statu = if (item.status == 1) -2 else null)
            }
        } else if (item is TaskVo) {
            // Only the two listed statuses change enroll, the control bar, the background and the
            // divider.
            when (item.status) {
                "未报名" -> {
                    helper.itemView.enroll.isVisible = true
                    helper.itemView.control_container.isVisible = true
                    helper.itemView.content.backgroundResource = R.drawable.bg_1_t
                    helper.itemView.divider.isVisible = true
                }
                "待审定" -> {
                    helper.itemView.content.backgroundResource = R.drawable.bg_b2
                    helper.itemView.divider.isVisible = false
                    helper.itemView.control_container.isVisible = false
                }
            }
            // Both statuses open the same apply screen. Any other status makes the tap do nothing.
            helper.itemView.onClick {
                when (item.status) {
                    "未报名" -> StudentTaskApplyActivity.start(item.id)
                    "待审定" -> StudentTaskApplyActivity.start(item.id)
                }
            }
            helper.itemView.title.text = item.title
            helper.itemView.status.text = item.status
            helper.itemView.status.backgroundResource = item.stautsBackground
            helper.itemView.startTimeTxt.text = "报名起始时间："
            helper.itemView.finishTimeTxt.text = "报名结束时间："
            helper.itemView.startTime.text = item.startTime
            helper.itemView.finishTime.text = item.finishTime
        } else if (item is ApplyListStudentResponse) {
            helper.itemView.title.text = item.title
            // Millisecond timestamps are formatted as year-month-day hour:minute in the device's
            // default locale.
            helper.itemView.startTime.text = TimeUtils.millis2String(item.internshipStartTime,
                    @Suppress("SimpleDateFormat")
                    SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()))
            helper.itemView.finishTime.text = TimeUtils.millis2String(item.internshipFinishTime,
                    @Suppress("SimpleDateFormat")
                    SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()))

            helper.itemView.onClick {
                StudentApplyTaskDetailActivity.start(item.id)
            }
        }

        // 隐藏时间段
        if (!showTimeRange) {
            // showTimeRange is fixed for the adapter's lifetime, so every row is hidden alike and
            // never needs re-showing.
            helper.itemView.time_range.isGone = true
        }

        if (isSelectMode) {
            // The 60dp shift makes room for the select block on the left.
            helper.itemView.content_container.translationX = ConvertUtils.dp2px(60F).toFloat()
            helper.itemView.select_block.isGone = false
            helper.itemView.select_block.onClick {
                // Clearing first makes isItemSelected false on the next line. A tap therefore
                // always selects this item, replacing any earlier choice, rather than toggling it
                // off.
                clearSelected()
                helper.itemView.isSelected = !isItemSelected(item)
                if (helper.itemView.isSelected) {
                    lastSelected = item
                }
            }
        } else {
            helper.itemView.content_container.translationX = 0F
            helper.itemView.select_block.isGone = true
        }

        // Restores the selected state from lastSelected, so a recycled view does not keep another
        // item's highlight.
        helper.itemView.isSelected = isItemSelected(item)
    }

    private fun isItemSelected(task: MultiItemEntity): Boolean {
        return task == lastSelected
    }

    private fun clearSelected() {
        lastSelected = null
        // Redraws all rows so that a previously highlighted row loses its selected state.
        notifyDataSetChanged()
    }
}
