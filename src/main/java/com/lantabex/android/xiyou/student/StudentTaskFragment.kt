/*
 * Shows a student's paged task list in a RecyclerView and routes taps on a task or a message to
 * the screen that matches the task's status. onViewCreated wires a StudentPageUtil pager that
 * fetches 40 tasks per page, adds a scroll listener that drives a collapsing title, and registers
 * the fragment on the default EventBus. Sticky events ask the list to refresh or open a task named
 * in a message, and a double-click event scrolls back to the top. The inner adapter subscribes on
 * its own while attached, so one task row can be reloaded when its status changes. onDestroyView
 * unregisters both subscribers.
 */
package com.lantabex.android.xiyou.student

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.lantabex.android.xiyou.OpenTask
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.StudentTaskFragmentRefresh
import com.lantabex.android.xiyou.teacher.ProgressBarUtil
import com.elvavio.android.app.model.Result
import com.lantabex.android.xiyou.teacher.ResultCallback
import com.lantabex.android.xiyou.teacher.removeFromParent
import com.jalsatix.android.Si
import com.jalsatix.android.isTrimEmpty

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.setBackgroundColorResource

class StudentTaskFragment : Fragment() {

    /**
     * Running total of vertical scroll in pixels since the scroll listener was added; it is never
     * reset, so it follows the list's actual position only while every scroll reaches the
     * listener.
     */
    var offset = 0f
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_student_task, container, false)
    }

    /**
     * The fragment registers here rather than in onCreate, so that its subscribers, which all call
     * requireView(), only run while a view exists.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        val adapter = StudentTaskAdapter()
        // The pager calls onLoad for both refresh and load-more and passes a callback that feeds
        // the result into the adapter it was given.
        pageUtil = StudentPageUtil(object : StudentPageUtil.OnLoadListener<StudentTaskResponse.TaskDetail> {
            override fun onLoad(refresh: Boolean, callback: com.elvavio.android.app.model.ResultCallback<List<StudentTaskResponse.TaskDetail>>) {
                // Reads pageNo from the pageUtil field when onLoad runs, not when the listener is
                // built, so each request uses the pager's current page; 40 is the page size.
                Si.instance.service.listStudentTasks(pageUtil!!.pageNo, 40).enqueue(callback)
            }
        }, requireView().findViewById(R.id.refreshLayout), requireView().findViewById(R.id.recyclerView), adapter)
        // The header TextView is taken out of the inflated layout and given to the adapter as a
        // list header, so it scrolls with the first rows instead of staying fixed.
        adapter.addHeaderView(requireView().findViewById<TextView>(R.id.header).removeFromParent())
        view.post {
            requireView().findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // dy is the change since the last callback, so summing it gives the distance
                    // from where the listener started; scrolling back up subtracts.
                    offset += dy

                    // Any positive offset counts as scrolled: the fixed task_title takes over from
                    // the list header, and the list background is cleared.
                    if (offset > 0) {
                        recyclerView?.setBackgroundColorResource(R.color.transparent)
                        requireView().findViewById<TextView>(R.id.task_title).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.header).visibility = View.INVISIBLE
                    } else {
                        recyclerView?.setBackgroundResource(R.drawable.ic_sqw)
                        requireView().findViewById<TextView>(R.id.task_title).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.header).visibility = View.VISIBLE
                    }
                    // Moves the bar up by exactly the scrolled distance, so it looks attached to
                    // the list content.
                    requireView().findViewById<LinearLayout>(R.id.bar).translationY = -offset
                    // Fades bar_2 in over the first 100dp of scroll; on a screen where dp2px(100)
                    // is 300px, an offset of 150 gives alpha 0.5.
                    requireView().findViewById<View>(R.id.bar_2).alpha = offset / ConvertUtils.dp2px(100f)
                    moveTaskTitle(offset / ConvertUtils.dp2px(100f))
                }

                // Progress is clamped to 1 only from above, so past 100dp of scroll the title
                // stays at its end position. At progress 1 the title shifts right by half the
                // screen width minus its own width (1080px screen and 300px title give 240px),
                // rises by 20dp, and shrinks from 30sp to 20sp. At progress 0.5 it is 25sp.
                private fun moveTaskTitle(progressIn: Float) {
                    var progress = progressIn
                    if (progress > 1) {
                        progress = 1f
                    }
                    val x = ScreenUtils.getScreenWidth() / 2f - requireView().findViewById<TextView>(R.id.task_title).width
                    requireView().findViewById<TextView>(R.id.task_title).translationX = progress * x
                    val y = -ConvertUtils.dp2px(20f).toFloat()
                    requireView().findViewById<TextView>(R.id.task_title).translationY = progress * y
                    requireView().findViewById<TextView>(R.id.task_title).setTextSize(TypedValue.COMPLEX_UNIT_SP, 30 - 10 * progress)
                }
            })
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDoubleClick(event: DoubleClickEvent) {
        // Acts only on index 1; other indexes are presumably meant for other pages and are ignored
        // here.
        if (event.index == 1) {
            requireView().findViewById<RecyclerView>(R.id.recyclerView).smoothScrollToPosition(0)
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onRefresh(event: StudentTaskFragmentRefresh) {
        // The sticky copy is removed first so that a later registration, such as a recreated view,
        // does not replay the same refresh.
        EventBus.getDefault().removeStickyEvent(event)
        // Skips autoRefresh while a refresh is already running, so a request in flight is not
        // started twice.
        if (!requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).isRefreshing) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onOpenTask(event: OpenTask) {
        // Like onRefresh, the sticky event is consumed at once so that opening the task happens
        // only once per event.
        EventBus.getDefault().removeStickyEvent(event)
        ProgressBarUtil.show(activity)
        val item = event.message
        // A message with no content type is only marked as read on the server; readStatus is set
        // locally once the call succeeds, and the method returns before any task lookup.
        if (item.contentType.isTrimEmpty()) {
            Si.instance.service
                .read(id = item.id, account = item.sender).enqueue(object : ResultCallback<Any>() {
                    override fun onResponse(temp: Result<Any>?) {
                        ProgressBarUtil.dismiss(activity)
                        item.readStatus = 1
                    }

                    override fun onFailure(code: Int, msg: String) {
                        ToastUtils.showShort(msg)
                        ProgressBarUtil.dismiss(activity)
                    }
                })
            return
        }
        // The id is whatever follows the first colon. "task:42" gives indexOf 4, so substring "42"
        // and id 42. A string without a colon gives indexOf -1, so the whole string is parsed,
        // fails, and the id becomes -1.
        var taskId: Long = try {
            item.contentType!!.subSequence(item.contentType!!.indexOf(":") + 1, item.contentType!!.length).toString().toLong()
        } catch (ignored: Exception) {
            -1
        }
        // Task messages look the task up with page 1, size 1 and the parsed id, then open a screen
        // chosen by the returned status. The if and else-if each cover one statement, so the read
        // call below runs for every non-empty content type, including those that match neither.
        if (item.contentType != null && item.contentType!!.contains("task"))
            Si.instance.service.listStudentTasks(1, 1, taskId).enqueue(object : ResultCallback<List<StudentTaskResponse.TaskDetail>>() {
                override fun onResponse(result: Result<List<StudentTaskResponse.TaskDetail>>?) {
                    ProgressBarUtil.dismiss(activity)

                    // An empty result for a message whose title contains the marker text shows the
                    // "task ended" toast and returns before the general "not found" toast.
                    if (result?.data != null && (result.data as List<*>).size == 0) {
                        if (item.title != null && item.title!!.contains("查岗")) {
                            ToastUtils.showShort("该查岗任务已结束")
                            return
                        }
                    }

                    // Any other empty result gets the general "task not found" toast, and nothing
                    // is opened.
                    if (result?.data != null && (result.data as List<*>).isEmpty()) {
                        ToastUtils.showShort("查询不到该任务的信息")
                        return
                    }

                    // Only the first element is used, since the request asks for one task.
                    val detail = result?.data?.let {
                        (it as List<StudentTaskResponse.TaskDetail>)[0]
                    }

                    detail?.status.let {
                        // The status is mapped to screens the same way the list rows map taps in
                        // convert. A null detail or any other status opens nothing, and only the
                        // progress bar is dismissed.
                        when (detail?.status) {
                            -1 -> {
                                ActivityUtils.startActivity(
                                    bundleOf("id" to taskId),
                                    FillFormActivity::class.java
                                )
                            }
                            -2 -> {
                                ActivityUtils.startActivity(
                                    bundleOf("id" to taskId),
                                    StudentUnEnrollActivity::class.java
                                )
                            }
                            0, 3 -> {
                                ActivityUtils.startActivity(
                                    bundleOf("id" to taskId),
                                    StudentUnStartTaskDetailActivity::class.java
                                )
                            }
                            1 -> {
                                ActivityUtils.startActivity(
                                    bundleOf("id" to taskId),
                                    OngoingTaskActivity::class.java
                                )
                            }
                            9 -> {
                                ActivityUtils.startActivity(
                                    bundleOf("id" to taskId),
                                    FinishedTaskActivity::class.java
                                )
                            }
                            8 -> {
                                ActivityUtils.startActivity(
                                    bundleOf("id" to taskId),
                                    StopedTaskActivity::class.java
                                )
                            }
                        }
                    }
                }

                override fun onFailure(code: Int, msg: String) {
                    ToastUtils.showShort(msg)
                    ProgressBarUtil.dismiss(activity)
                }
            })

        else if (item.contentType != null && item.contentType!!.contains("check"))
            // Check messages skip the lookup and open the sign-in check screen directly with the
            // parsed id, which may be -1.
            ActivityUtils.startActivity(bundleOf("id" to taskId), StudentCheckSignInActivity::class.java)
        // Marks the message read for both the task and check paths; the progress bar shown at the
        // start is dismissed on either outcome.
        Si.instance.service
            .read(id = item.id, account = item.sender).enqueue(object : ResultCallback<Any>() {
                override fun onResponse(temp: Result<Any>?) {
                    item.readStatus = 1
                    ProgressBarUtil.dismiss(activity)
                }

                override fun onFailure(code: Int, msg: String) {
                    ToastUtils.showShort(msg)
                    ProgressBarUtil.dismiss(activity)
                }
            })
    }

    /**
     * Inner class, so it can reach the fragment's activity to start screens and show the progress
     * bar.
     */
    inner class StudentTaskAdapter : BaseQuickAdapter<StudentTaskResponse.TaskDetail, BaseViewHolder>(R.layout.layout_student_task_item) {
        /**
         * The adapter subscribes only while attached to a RecyclerView. The isRegistered guard
         * stops a second attach from throwing on duplicate registration.
         */
        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            super.onAttachedToRecyclerView(recyclerView)
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this)
            }
        }

        override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this)
            }
        }

        /**
         * Uses the default thread mode, so it runs on whichever thread posts
         * TaskStatusChangedEvent.
         */
        @Subscribe
        fun onTaskStautsChanged(event: TaskStatusChangedEvent) {
            ProgressBarUtil.show(activity)
            Si.instance.service.studentTaskDetail(event.taskId).enqueue(object : ResultCallback<StudentTaskResponse>() {
                override fun onResponse(result: Result<StudentTaskResponse>) {
                    ProgressBarUtil.dismiss(activity)
                    // Finds the row with indexOf, which relies on TaskDetail equality to match the
                    // fresh detail to the old one. A task not in the loaded pages gives -1 and is
                    // ignored.
                    val index = data.indexOf(result.data!!.detail)
                    if (index < 0) return
                    data[index] = result.data!!.detail
                    // Rebinds the whole list even though only one row changed.
                    notifyDataSetChanged()
                }

                override fun onFailure(code: Int, msg: String) {
                    ProgressBarUtil.dismiss(activity)
                }
            })
        }

        /**
         * Rows are recycled, so every view a status branch might change is first reset to a
         * default: content background bg_b1, controls visible, all buttons hidden, sign, log and
         * summary disabled, and no row click. Without this, a recycled row would keep the buttons
         * and click target of the task it last showed.
         */
        override fun convert(helper: BaseViewHolder, item: StudentTaskResponse.TaskDetail) {
            var status = ""
            var bgRes = R.drawable.sp_bg_b2
            helper.itemView.findViewById<LinearLayout>(R.id.content).setBackgroundResource(R.drawable.bg_b1)
            helper.itemView.findViewById<LinearLayout>(R.id.control_container).visibility = View.VISIBLE
            // An empty listener consumes taps on the control area, so a tap that misses a button
            // does not fall through to the row's own click.
            helper.itemView.findViewById<LinearLayout>(R.id.control_container).setOnClickListener { }
            helper.itemView.findViewById<TextView>(R.id.enroll).visibility = View.GONE
            helper.itemView.findViewById<TextView>(R.id.write).visibility = View.GONE
            val writeListener = View.OnClickListener {
                ActivityUtils.startActivity(
                    bundleOf("id" to item.id),
                    FillFormActivity::class.java
                )
            }
            helper.itemView.findViewById<TextView>(R.id.write)
                .setOnClickListener(writeListener)
            helper.itemView.findViewById<TextView>(R.id.sign_in).visibility =
                View.GONE
            helper.itemView.findViewById<TextView>(R.id.sign_in).isEnabled =
                false
            helper.itemView.findViewById<TextView>(R.id.log).visibility =
                View.GONE
            helper.itemView.findViewById<TextView>(R.id.log).isEnabled =
                false
            helper.itemView.findViewById<TextView>(R.id.summary).visibility =
                View.GONE
            helper.itemView.findViewById<TextView>(R.id.summary).isEnabled =
                false
            helper.itemView.setOnClickListener(null)

            // Statuses other than -1, -2, 8, 9, 0, 3 and 1 keep the defaults: empty status text,
            // background sp_bg_b2, and no row click.
            when (item.status) {
                -1 -> {//待填报资料
                    status = "待填报资料"
                    bgRes = R.drawable.sp_bg_b6
                    helper.itemView.findViewById<TextView>(R.id.write).visibility =
                        View.VISIBLE
                    // configDetails is checked by substring, so "SIGN", "JOURNAL" and "SUMMARY"
                    // may appear together in one string. While the form is pending, sign and log
                    // are shown but stay disabled.
                    if (item.configDetails?.contains("SIGN") == true) {
                        helper.itemView.findViewById<TextView>(R.id.sign_in).visibility =
                            View.VISIBLE
                        helper.itemView.findViewById<TextView>(R.id.sign_in).isEnabled =
                            false
                    }
                    if (item.configDetails?.contains("JOURNAL") == true) {
                        helper.itemView.findViewById<TextView>(R.id.log).visibility =
                            View.VISIBLE
                        helper.itemView.findViewById<TextView>(R.id.log).isEnabled =
                            false
                    }
                    // For this status both the write button and the whole row open the form.
                    helper.itemView.setOnClickListener(writeListener)
                }
                -2 -> {
                    status = "未报名"
                    bgRes = R.drawable.sp_bg_b5
                    helper.itemView.findViewById<TextView>(R.id.enroll).visibility =
                        View.VISIBLE
                    // The enroll button passes enroll=true; a tap on the rest of the row opens the
                    // same screen without that flag.
                    helper.itemView.findViewById<TextView>(R.id.enroll)
                        .setOnClickListener {
                            ActivityUtils.startActivity(
                                bundleOf("id" to item.id, "enroll" to true),
                                StudentUnEnrollActivity::class.java
                            )
                        }
                    helper.itemView.setOnClickListener {
                        ActivityUtils.startActivity(
                            bundleOf("id" to item.id),
                            StudentUnEnrollActivity::class.java
                        )
                    }
                }
                8 -> {
                    status = "已终止"
                    // Stopped tasks get the dimmed content background, and their control row is
                    // hidden.
                    helper.itemView.findViewById<LinearLayout>(R.id.content).setBackgroundResource(R.drawable.bg_b2)
                    helper.itemView.findViewById<LinearLayout>(R.id.control_container).visibility = View.GONE
                    bgRes = R.drawable.sp_bg_b9
                    helper.itemView.setOnClickListener {
                        ActivityUtils.startActivity(
                            bundleOf("id" to item.id),
                            StopedTaskActivity::class.java
                        )
                    }
                }
                9 -> {
                    status = "已结束"
                    // Finished tasks show sign and log disabled; only summary stays usable.
                    if (item.configDetails?.contains("SIGN") == true) {
                        helper.itemView.findViewById<TextView>(R.id.sign_in).visibility =
                            View.VISIBLE
                        helper.itemView.findViewById<TextView>(R.id.sign_in).isEnabled =
                            false
                    }
                    if (item.configDetails?.contains("JOURNAL") == true) {
                        helper.itemView.findViewById<TextView>(R.id.log).visibility =
                            View.VISIBLE
                        helper.itemView.findViewById<TextView>(R.id.log).isEnabled =
                            false
                    }
                    if (item.configDetails?.contains("SUMMARY") == true) {
                        helper.itemView.findViewById<TextView>(R.id.summary).visibility =
                            View.VISIBLE
                        helper.itemView.findViewById<TextView>(R.id.summary).isEnabled =
                            true
                        helper.itemView.findViewById<TextView>(R.id.summary)
                            .setOnClickListener {
                                // Request code 777 is paired with SUMMARY here and in the ongoing
                                // branch; 666 is used with JOURNAL.
                                StudentWriteEssayActivity.start(
                                    activity!!,
                                    "总结", item.id, "SUMMARY", 777
                                )
                            }
                    }
                    bgRes = R.drawable.sp_bg_b8
                    helper.itemView.setOnClickListener {
                        ActivityUtils.startActivity(
                            bundleOf("id" to item.id),
                            FinishedTaskActivity::class.java
                        )
                    }
                }
                // Statuses 0 and 3 look the same and have no controls; here bgRes stays at its
                // default.
                0, 3 -> {
                    status = "未开始"
                    helper.itemView.findViewById<LinearLayout>(R.id.content).setBackgroundResource(R.drawable.bg_b2)
                    helper.itemView.findViewById<LinearLayout>(R.id.control_container).visibility = View.GONE
                    helper.itemView.setOnClickListener {
                        ActivityUtils.startActivity(
                            bundleOf("id" to item.id),
                            StudentUnStartTaskDetailActivity::class.java
                        )
                    }
                }
                1 -> {
                    status = "进行中"
                    bgRes = R.drawable.sp_bg_b7
                    if (item.configDetails?.contains("SIGN") == true) {
                        helper.itemView.findViewById<TextView>(R.id.sign_in).visibility =
                            View.VISIBLE
                        helper.itemView.findViewById<TextView>(R.id.sign_in).isEnabled =
                            true
                        helper.itemView.findViewById<TextView>(R.id.sign_in)
                            .setOnClickListener {
                                // Asks the server whether signing is needed today before opening
                                // the sign-in screen. Any value other than 0 is passed on as
                                // "sign", and 0 shows the "no sign-in today" toast instead.
                                ProgressBarUtil.show(activity)
                                Si.instance.service.isSign(item.id).enqueue(object : ResultCallback<Int>() {
                                    override fun onResponse(result: Result<Int>) {
                                        ProgressBarUtil.dismiss(activity)
                                        if (result.data != 0) {
                                            ActivityUtils.startActivity(
                                                bundleOf("id" to item.id, "sign" to result.data),
                                                StudentSignInActivity::class.java
                                            )
                                            return
                                        }
                                        ToastUtils.showShort("今日无需签到")
                                    }

                                    override fun onFailure(code: Int, msg: String) {
                                        ToastUtils.showShort(msg)
                                        ProgressBarUtil.dismiss(activity)
                                    }
                                })
                            }
                    }
                    if (item.configDetails?.contains("JOURNAL") == true) {
                        helper.itemView.findViewById<TextView>(R.id.log).visibility =
                            View.VISIBLE
                        helper.itemView.findViewById<TextView>(R.id.log).isEnabled =
                            true
                        helper.itemView.findViewById<TextView>(R.id.log)
                            .setOnClickListener { StudentWriteEssayActivity.start(activity!!, "日志", item.id, "JOURNAL", 666) }
                    }
                    if (item.configDetails?.contains("SUMMARY") == true) {
                        helper.itemView.findViewById<TextView>(R.id.summary).visibility =
                            View.VISIBLE
                        helper.itemView.findViewById<TextView>(R.id.summary).isEnabled =
                            true
                        helper.itemView.findViewById<TextView>(R.id.summary)
                            .setOnClickListener { StudentWriteEssayActivity.start(activity!!, "总结", item.id, "SUMMARY", 777) }
                    }
                    helper.itemView.setOnClickListener {
                        ActivityUtils.startActivity(
                            bundleOf("id" to item.id),
                            OngoingTaskActivity::class.java
                        )
                    }
                }
            }
            helper.itemView.findViewById<TextView>(R.id.status).text = status
            helper.itemView.findViewById<TextView>(R.id.status).setBackgroundResource(bgRes)
            helper.itemView.findViewById<TextView>(R.id.title).text = item.title
            // Both times are epoch milliseconds, formatted with TimeUtils' default pattern.
            helper.itemView.findViewById<TextView>(R.id.start_time).text = TimeUtils.millis2String(item.taskStartTime)
            helper.itemView.findViewById<TextView>(R.id.end_time).text = TimeUtils.millis2String(item.taskFinishTime)
        }
    }

    override fun onDestroyView() {
        // This balances the register in onViewCreated, so no event arrives while there is no view.
        // The adapter belongs to this view, so it is released here too.
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.let {
            if (EventBus.getDefault().isRegistered(it)) {
                EventBus.getDefault().unregister(it)
            }
        }
        // Unregistering without a check relies on onViewCreated having registered for this view.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Guarded by isRegistered, because unregistering an object that is not registered only
        // logs a warning and does nothing.
        super.onDestroy()
        // The fragment is normally already unregistered in onDestroyView.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Set in onViewCreated before any load can happen; the pager's onLoad listener reads pageNo
     * through it with !!.
     */
    internal var pageUtil: StudentPageUtil<StudentTaskResponse.TaskDetail>? = null
}
