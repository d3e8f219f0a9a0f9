/*
 * The student's task tab. Its list asks listStudentTasks for 40 rows per page, converts each page
 * to MultiItemEntity rows and passes them to StudentPageUtil's callback. BaseFragment registers
 * the fragment with EventBus while its view exists. Through it a double tap on the tab scrolls to
 * the top, a sticky refresh event reloads page 1 quietly, and a sticky OpenTask opens a pushed
 * task message.
 */
package com.elvavio.android.student.fragment

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.lantabex.android.xiyou.OpenTask
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.StudentTaskFragmentRefreshEvent
import com.lantabex.android.xiyou.student.DoubleClickEvent
import com.lantabex.android.xiyou.student.StudentPageUtil
import com.lantabex.android.xiyou.student.StudentTaskMessageActivity
import com.lantabex.android.xiyou.student.StudentTaskResponse
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.SiHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseFragment
import com.elvavio.android.student.adapter.StudentTaskAdapter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Task tab of the student main screen: the student's tasks, page by page, as TaskListItemVO rows of
 * StudentTaskAdapter (its buttons open StudentTaskDetailActivity).
 */
class StudentTaskFragment : BaseFragment() {

    /**
     * BaseFragment registers with EventBus before onInitView runs, and sticky events are delivered
     * at registration. So onRefresh can arrive before this field is set, and it must check
     * isInitialized.
     */
    private lateinit var pageUtil: StudentPageUtil<MultiItemEntity>

    override fun onGetContentView(): Int = R.layout.fragment_student_task

    override fun onInitView() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        // The listener ignores its page argument and reads pageUtil.pageNo instead. It must
        // therefore not run before this constructor has returned and pageUtil has been assigned.
        pageUtil = StudentPageUtil(StudentPageUtil.OnLoadListener { _, callback ->
            Si.service.listStudentTasks(pageUtil.pageNo, 40)
                .enqueue(object : ResultCallback<List<StudentTaskResponse.TaskDetail>>() {
                    override fun onResponse(result: Result<List<StudentTaskResponse.TaskDetail>>) {
                        // A new Result is built that keeps code and totalRows unchanged and
                        // converts only data.
                        callback.onResponse(Result<List<MultiItemEntity>>().also {
                            it.code = result.code
                            it.totalRows = result.totalRows
                            it.data = SiHelper.convertResponseToTaskListItemVO(result.data)
                        })
                    }

                    override fun onFailure(code: Int, msg: String) {
                        // Failures pass through unchanged.
                        callback.onFailure(code, msg)
                    }
                })
        }, requireView().findViewById(R.id.refreshLayout), recyclerView, StudentTaskAdapter(activity))
    }

    /** Tab 2 (Task) was tapped twice. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDoubleClick(event: DoubleClickEvent) {
        // Index 2 is the task tab; taps on other tabs are ignored.
        if (event.index == 2) {
            requireView().findViewById<RecyclerView>(R.id.recyclerView).smoothScrollToPosition(0)
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onRefresh(event: StudentTaskFragmentRefreshEvent) {
        // Sticky events stay until they are removed. Removing it stops a recreated view, which
        // registers again, from refreshing a second time.
        EventBus.getDefault().removeStickyEvent(event)
        // Before the list is set up the first page is still to load, which shows the change.
        if (::pageUtil.isInitialized) pageUtil.refreshBackground()
    }

    /** A push (PushReceivedActivity) opens the screen the task notice list opens for its message, which is then read. */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onOpenTask(event: OpenTask) {
        // Without this removal, re-registering would open the same message again.
        EventBus.getDefault().removeStickyEvent(event)
        // Nothing needs to happen when the message screen reports back.
        StudentTaskMessageActivity.open(requireActivity(), event.message) {}
    }
}
