/*
 * Shows a paged list of a student's task notices, and sends a tapped notice to the matching screen
 * while marking it read on the server. onCreate binds a TaskMessageAdapter to the recycler view
 * and gives it, with the refresh layout, to StudentPageUtil, whose load listener fetches pages
 * through Si.service.listMessage. A tap calls the companion's open, which picks a target from the
 * notice's contentType and then calls read. On success, read sets readStatus to 1 and the passed
 * callback rebinds the list, so the adapter hides the unread badge.
 */
package com.lantabex.android.xiyou.student

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.teacher.TimeUtil
import com.jalsatix.android.Si
import com.jalsatix.android.isTrimEmpty
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.activity.StudentTaskApplyActivity
import com.elvavio.android.student.activity.StudentTaskDetailActivity
import com.elvavio.android.student.util.setOnSingleItemClickListener
import kotlinx.android.synthetic.main.activity_student_task_message.*
import kotlinx.android.synthetic.main.layout_task_message_item.view.*
import org.jetbrains.anko.bundleOf

class StudentTaskMessageActivity : BaseActivity() {

    /**
     * This stays null until the end of onCreate; onLoad reads pageNo from it with !!, so a load
     * fired before that assignment would throw.
     */
    var pageUtil: StudentPageUtil<TaskMessage>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_task_message)

        StudentActionBarHelper.init(mThis, "任务通知")

        val taskAdapter = TaskMessageAdapter()

        recyclerView.layoutManager = LinearLayoutManager(mThis)
        taskAdapter.bindToRecyclerView(recyclerView)
        // Passing notifyDataSetChanged as onRead rebinds the rows once readStatus has changed,
        // which hides the badge of the opened notice.
        taskAdapter.setOnSingleItemClickListener { adapter, _, i ->
            open(mThis, adapter.getItem(i) as TaskMessage) { adapter.notifyDataSetChanged() }
        }

        val onLoadListener = object : StudentPageUtil.OnLoadListener<TaskMessage> {

            override fun onLoad(refresh: Boolean, resultCallback: ResultCallback<List<TaskMessage>>) {
                // The refresh flag is not used here, so a refresh and a next-page load differ only
                // by the pageNo that pageUtil holds.
                Si.service.listMessage(pageUtil!!.pageNo, 48, 4).enqueue(resultCallback)
            }

        }
        pageUtil = StudentPageUtil(onLoadListener, refreshLayout, recyclerView, taskAdapter)
    }

    companion object {
        /** Opens the screen of a task notice, from its row or its push, and marks it read; [onRead] runs once it is. */
        fun open(activity: Activity, taskMessage: TaskMessage, onRead: () -> Unit) {
            ProgressBarHelper.show(activity)
            // A blank contentType has no target screen, so only read is sent, and the progress bar
            // stays up until it answers.
            if (taskMessage.contentType.isTrimEmpty()) {
                Si.service.read(taskMessage.id, taskMessage.sender).enqueue(object : ResultCallback<Any>() {
                    override fun onResponse(temp: Result<Any>) {
                        ProgressBarHelper.dismiss(activity)
                        taskMessage.readStatus = 1
                        onRead()
                    }

                    override fun onFailure(code: Int, msg: String) {
                        ToastUtils.showShort(msg)
                        ProgressBarHelper.dismiss(activity)
                    }
                })
                return
            }
            var taskId = -1L
            val str = taskMessage.contentType
            try {
                // This takes the text after the first colon, so "task:15" gives 15; with no colon,
                // indexOf is -1 and the whole string is parsed. A non-numeric tail throws, the
                // exception is swallowed, and taskId stays -1.
                taskId = str?.substring(str.indexOf(":") + 1)?.toLong() ?: "null".toLong()
            } catch (ignored: Exception) {
            }
            when {
                str != null && str.contains("task") -> {
                    Si.service.listStudentTasks(1, 1, taskId).enqueue(object : ResultCallback<List<StudentTaskResponse.TaskDetail>>() {

                        override fun onResponse(result: Result<List<StudentTaskResponse.TaskDetail>>) {
                            ProgressBarHelper.dismiss(activity)
                            val data = result.data as List<*>?
                            if (data?.size == 0 && taskMessage.title?.contains("查岗") == true) {
                                ToastUtils.showShort("该查岗任务已结束")
                                return
                            }
                            if (data?.isEmpty() == true) {
                                ToastUtils.showShort("该任务已不存在")
                                return
                            }
                            // The detail screen receives the status of the first returned task, or
                            // null when data is null.
                            StudentTaskDetailActivity.start(taskId, status = (result.data as List<*>?)?.get(0)?.run { this as StudentTaskResponse.TaskDetail }?.status)
                        }

                        override fun onFailure(code: Int, msg: String) {
                            ToastUtils.showShort(msg)
                            ProgressBarHelper.dismiss(activity)
                        }
                    })
                }
                str != null && str.contains("check") -> {
                    // The parsed taskId goes to the check-in screen under the "id" key; it is -1
                    // if parsing failed.
                    ActivityUtils.startActivity(bundleOf("id" to taskId), StudentCheckSignInActivity::class.java)
                }
                str != null && str.contains("enrollTask/publish") -> {
                    StudentTaskApplyActivity.start(taskId)
                }
                str != null && str.contains("enrollTask/reEnroll") -> {
                    // 重新报名
                    StudentTaskApplyActivity.start(taskId)
                }
            }
            // read is sent right away for every non-blank contentType, not after the task lookup.
            // In the "task" branch both requests are in flight at once, and each one dismisses the
            // progress bar.
            Si.service.read(taskMessage.id, taskMessage.sender).enqueue(object : ResultCallback<Any>() {

                override fun onResponse(temp: Result<Any>) {
                    taskMessage.readStatus = 1
                    onRead()
                    ProgressBarHelper.dismiss(activity)
                }

                override fun onFailure(code: Int, msg: String) {
                    ToastUtils.showShort(msg)
                    ProgressBarHelper.dismiss(activity)
                }
            })
        }
    }

    class TaskMessageAdapter : BaseQuickAdapter<TaskMessage, BaseViewHolder>(R.layout.layout_task_message_item) {

        override fun convert(helper: BaseViewHolder, item: TaskMessage) {
            with(helper) {
                itemView.name.text = item.title
                itemView.content.text = item.content
                // createTime is converted to a string before TimeUtil formats it.
                itemView.time.text = TimeUtil.getTimeString(item.createTime.toString())
                val str = item.contentType
                when {
                    // The task icon needs either a case-sensitive "task" or a
                    // case-insensitive "enrolltask" match; other contentTypes keep whatever icon
                    // the recycled view last had.
                    str != null && (str.contains("task") || str.contains("enrolltask", true)) -> {
                        itemView.icon.setImageResource(R.drawable.ic_ss3)
                    }
                    str != null && str.contains("check") -> {
                        itemView.icon.setImageResource(R.drawable.ic_ss4)
                    }
                }

                // A readStatus other than 0 or 1 leaves the badge as the recycled view last had
                // it.
                when (item.readStatus) {
                    0 -> {
                        itemView.badge.visibility = View.VISIBLE
                    }
                    1 -> {
                        itemView.badge.visibility = View.GONE
                    }
                }
            }
        }

    }

}
