package com.elvavio.android.student.fragment

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.lantabex.android.xiyou.OpenTask
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.StudentTaskFragmentRefreshEvent
import com.lantabex.android.xiyou.student.DoubleClickEvent
import com.lantabex.android.xiyou.student.StudentCheckSignInActivity
import com.lantabex.android.xiyou.student.StudentPageUtil
import com.lantabex.android.xiyou.student.StudentTaskResponse
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.SiHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseFragment
import com.elvavio.android.student.activity.StudentTaskApplyActivity
import com.elvavio.android.student.activity.StudentTaskDetailActivity
import com.elvavio.android.student.adapter.StudentTaskAdapter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.bundleOf

/**
 * Task tab of the student main screen: the student's tasks, page by page, as TaskListItemVO rows of
 * StudentTaskAdapter (its buttons open StudentTaskDetailActivity).
 */
class StudentTaskFragment : BaseFragment() {

    private lateinit var pageUtil: StudentPageUtil<MultiItemEntity>

    override fun onGetContentView(): Int = R.layout.fragment_student_task

    override fun onInitView() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        pageUtil = StudentPageUtil(StudentPageUtil.OnLoadListener { _, callback ->
            Si.service.listStudentTasks(pageUtil.pageNo, 40)
                .enqueue(object : ResultCallback<List<StudentTaskResponse.TaskDetail>>() {
                    override fun onResponse(result: Result<List<StudentTaskResponse.TaskDetail>>) {
                        callback.onResponse(Result<List<MultiItemEntity>>().also {
                            it.code = result.code
                            it.totalRows = result.totalRows
                            it.data = SiHelper.convertResponseToTaskListItemVO(result.data)
                        })
                    }

                    override fun onFailure(code: Int, msg: String) {
                        callback.onFailure(code, msg)
                    }
                })
        }, requireView().findViewById(R.id.refreshLayout), recyclerView, StudentTaskAdapter(activity))
    }

    /** Tab 2 (Task) was tapped twice. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDoubleClick(event: DoubleClickEvent) {
        if (event.index == 2) {
            requireView().findViewById<RecyclerView>(R.id.recyclerView).smoothScrollToPosition(0)
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onRefresh(event: StudentTaskFragmentRefreshEvent) {
        EventBus.getDefault().removeStickyEvent(event)
        // Before the list is set up the first page is still to load, which shows the change.
        if (::pageUtil.isInitialized) pageUtil.refreshBackground()
    }

    /** A push (PushReceivedActivity) opens the screen the task notice list opens for its message, which is then read. */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onOpenTask(event: OpenTask) {
        EventBus.getDefault().removeStickyEvent(event)
        val message = event.message
        val type = message.contentType ?: ""
        // The text after the first ':' is the id, e.g. "check:7101" gives 7101.
        val taskId = type.substringAfter(":").toLongOrNull() ?: -1L
        when {
            type.contains("task") -> Si.service.listStudentTasks(1, 1, taskId).enqueue(object : ResultCallback<List<StudentTaskResponse.TaskDetail>>() {
                override fun onResponse(result: Result<List<StudentTaskResponse.TaskDetail>>) {
                    val task = result.data?.firstOrNull()
                    if (task == null) {
                        ToastUtils.showShort(if (message.title?.contains("查岗") == true) "该查岗任务已结束" else "该任务已不存在")
                        return
                    }
                    StudentTaskDetailActivity.start(taskId, status = task.status)
                }

                override fun onFailure(code: Int, msg: String) {
                    ToastUtils.showShort(msg)
                }
            })
            type.contains("check") -> ActivityUtils.startActivity(bundleOf("id" to taskId), StudentCheckSignInActivity::class.java)
            type.contains("enrollTask/publish") || type.contains("enrollTask/reEnroll") -> StudentTaskApplyActivity.start(taskId)
        }
        Si.service.read(message.id, message.sender).enqueue(object : ResultCallback<Any>() {
            override fun onResponse(result: Result<Any>) {
                message.readStatus = 1
            }

            override fun onFailure(code: Int, msg: String) {
            }
        })
    }
}
