/*
 * Shows the student's paged list of leave requests, each row filled from an Approve item by
 * LeaveAdapter. onCreate binds the adapter to the recycler view and hands it, with the refresh
 * layout, to StudentPageUtil, whose load callback asks Si.service.listLeave for the page at
 * pageUtil's current pageNo. Tapping a row opens StudentLeaveDetailActivity with that row's
 * applyId under "id". Two EventBus handlers act on the same state: a LeaveEditEvent reloads the
 * list through pageUtil, and a sticky StudentMyLeaveListActivityStartDetail opens the detail for
 * the leave id in a message and marks that message read.
 */
package com.lantabex.android.xiyou.student

import android.os.Bundle
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.StudentMyLeaveListActivityStartDetail
import com.lantabex.android.xiyou.teacher.Approve
import com.lantabex.android.xiyou.teacher.TimeUtil
import com.jalsatix.android.Si
import com.jalsatix.android.bindTextView
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.util.setOnSingleItemClickListener

import kotlinx.android.synthetic.main.activity_student_my_leave.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.setTextColorResource

class StudentMyLeaveListActivity: BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_student_my_leave)
        StudentActionBarHelper.init(mThis, "请假记录")
       val mAdapter = LeaveAdapter()
        recyclerView.layoutManager = LinearLayoutManager(mThis)
        mAdapter.bindToRecyclerView(recyclerView)
        pageUtil = StudentPageUtil<Approve>(object : StudentPageUtil.OnLoadListener<Approve> {
            override fun onLoad(refresh: Boolean, resultCallback: ResultCallback<List<Approve>>) {
                // The listener reads pageUtil, which this same statement assigns, so onLoad must
                // not run before the constructor returns; the refresh flag is ignored and each
                // page asks for 48 items.
                Si.service.listLeave(pageUtil!!.pageNo, 48).enqueue(resultCallback)
            }
        }, refreshLayout, recyclerView, mAdapter)
        // The id goes out as a Long under "id", the same key and type onStartLeaveDetail uses.
        mAdapter.setOnSingleItemClickListener { adapter, view, position ->
            ActivityUtils.startActivity(bundleOf("id" to (adapter.data[position] as Approve).applyId.toLong()), StudentLeaveDetailActivity::class.java)
        }
    }

    /**
     * Nullable until onCreate assigns it; onLeaveEdit uses a safe call, so an edit event arriving
     * before then does nothing.
     */
    var pageUtil: StudentPageUtil<Approve>? = null
    class LeaveAdapter: BaseQuickAdapter<Approve, BaseViewHolder>(R.layout.layout_student_leave_item) {
        override fun convert(helper: BaseViewHolder, item: Approve) {
            val title = item.username + "的请假"
            title.bindTextView(helper.itemView.findViewById<TextView>(R.id.title))

            // applyTime is formatted from its string form by TimeUtil, while the leave start and
            // end go through TimeUtils.millis2String as millisecond values.
            val time = TimeUtil.getTimeString(item.applyTime.toString())
            time.bindTextView(helper.itemView.findViewById<TextView>(R.id.time))

            val type = item.type
            type.bindTextView(helper.itemView.findViewById<TextView>(R.id.type))

            val startTime = TimeUtils.millis2String(item.leaveStart)
            startTime.bindTextView(helper.itemView.findViewById<TextView>(R.id.startTime))

            val finishTime = TimeUtils.millis2String(item.leaveOver)
            finishTime.bindTextView(helper.itemView.findViewById<TextView>(R.id.finishTime))
            // 把请假时长拆成天、小时、分钟.
            val timeDifference = item.leaveOver - item.leaveStart
            // Each unit is what remains after the larger ones: 93,900,000 ms gives day 1, hour 26
            // - 24 = 2, min 1565 - 1440 - 120 = 5, shown as "1天2小时5分".
            val day = timeDifference / (1000 * 24 * 60 * 60)
            val hour = timeDifference / (1000 * 60 * 60) - day * 24

            val min = timeDifference / (1000 * 60) - day * 24 * 60 - hour * 60
            // Zero parts are left out, so a span under one minute, or an end before the start,
            // shows an empty string.
            var timeRange = ""
            if (day > 0) {
                timeRange = timeRange + day.toString() + "天"
            }
            if (hour > 0) {
                timeRange = timeRange + hour + "小时"
            }
            if (min > 0) {
                timeRange = timeRange + min  + "分"
            }
            helper.itemView.findViewById<TextView>(R.id.range).text = timeRange

            // Only codes 0 to 3 set a label and colour; any other value leaves the status view as
            // it was.
            if (item.auditStatus == 0) {
                helper.itemView.findViewById<TextView>(R.id.status).text = "待审核"
                helper.itemView.findViewById<TextView>(R.id.status).setTextColorResource(R.color.RS)
            } else if (item.auditStatus == 1) {
                helper.itemView.findViewById<TextView>(R.id.status).text = "已通过"
                helper.itemView.findViewById<TextView>(R.id.status).setTextColorResource(R.color.S)
            } else if (item.auditStatus == 2) {
                helper.itemView.findViewById<TextView>(R.id.status).text = "已驳回"
                helper.itemView.findViewById<TextView>(R.id.status).setTextColorResource(R.color.T)
            } else if (item.auditStatus == 3) {
                helper.itemView.findViewById<TextView>(R.id.status).text = "未通过"
                helper.itemView.findViewById<TextView>(R.id.status).setTextColorResource(R.color.U)
            }
        }
    }

    /**
     * Runs on the main thread and reloads from the first page after a leave is edited elsewhere.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLeaveEdit(event: LeaveEditEvent) {
        pageUtil?.refresh()
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onStartLeaveDetail(event: StudentMyLeaveListActivityStartDetail) {
        // Sticky delivery lets an event posted before this subscriber registers still arrive;
        // removing it first stops the same message from opening the detail again on a later
        // registration.
        EventBus.getDefault().removeStickyEvent(event)
        event.message.let {message ->
            try {
                // contentType 中冒号后面是请假 id
                val id = message.contentType?.subSequence((message.contentType?.indexOf(":")!!)+1, message.contentType!!.length)
                ActivityUtils.startActivity(bundleOf("id" to id.toString().toLong()), StudentLeaveDetailActivity::class.java)
            } catch (e: Exception) {

            }
            // On success the message held by the event is marked read locally (readStatus 1); both
            // outcomes dismiss the progress bar, and a failure also shows the server's message.
            Si.service.read(message.id, message.sender).enqueue(object : ResultCallback<Any>() {
                override fun onFailure(code: Int, msg: String) {
                    ToastUtils.showShort(msg)
                    ProgressBarHelper.dismiss(mThis)
                }
                override fun onResponse(temp: Result<Any>) {
                    ProgressBarHelper.dismiss(mThis)
                    event.message.readStatus = 1
                }
            })


        }



    }
}
