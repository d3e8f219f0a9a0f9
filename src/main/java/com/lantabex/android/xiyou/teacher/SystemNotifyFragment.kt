/*
 * Shows a paged list of task messages, marks a message as read on the server when it is tapped,
 * and opens a questionnaire when the message refers to a survey. onViewCreated binds a
 * TaskMessageAdapter to the RecyclerView and registers the click handler. It then hands the
 * refresh layout, list and adapter to StudentPageUtil, which calls the load listener for each page
 * and fills the adapter. Each TaskMessage holds its own read flag, and the adapter redraws the
 * badge from that flag on every rebind.
 */
package com.lantabex.android.xiyou.teacher

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.elvavio.android.app.model.Result
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.student.StudentPageUtil
import com.lantabex.android.xiyou.student.TaskMessage
import com.jalsatix.android.Si

import kotlinx.android.synthetic.main.fragment_notify.*

/**
 * 消息通知
 */
class SystemNotifyFragment : Fragment() {
    // Assigned at the end of onViewCreated, and the load listener reads its pageNo through !!, so
    // it must be set before any page is requested.
    var pageUtil: StudentPageUtil<TaskMessage>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_notify, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView.layoutManager = LinearLayoutManager(context)
        val adapter = TaskMessageAdapter()
        adapter.bindToRecyclerView(recyclerView)
        adapter.setOnItemClickListener { adapter, _, position ->
            val item = adapter.getItem(position) as TaskMessage

            // The read request runs asynchronously, and the navigation code below runs straight
            // away without waiting for it to finish.
            ProgressBarUtil.show(activity)
            Si.getInstance().service
                    .read(item.id, item.sender)
                    .enqueue(object : ResultCallback<Any>() {
                        override fun onResponse(temp: Result<Any>?) {
                            ProgressBarUtil.dismiss(activity)
                            // The item is marked read locally only on success, and the full
                            // refresh rebinds the row so its badge is hidden.
                            item.readStatus = 1
                            adapter.notifyDataSetChanged()
                        }

                        override fun onFailure(code: Int, msg: String) {
                            ToastUtils.showShort(msg)
                            ProgressBarUtil.dismiss(activity)
                        }
                    })

            // Takes the text after the first colon, so survey:12 gives 12, and with no colon the
            // whole string is parsed; -1 remains if contentType is null or that text is not a
            // number.
            var targetId: Long = -1
            try {
                targetId = item.contentType?.subSequence(item.contentType!!.indexOf(":") + 1, item.contentType!!.length).toString().toLong()
            } catch (ignored: Exception) {
            }
            // Only survey messages navigate; any other message is just marked read.
            if (item.contentType?.contains("survey") == true) {
                val bundle = Bundle()
                bundle.putLong("id",targetId)
                ActivityUtils.startActivity(bundle,QuestionnaireDetailActivity::class.java)
            }
        }
        pageUtil = StudentPageUtil<TaskMessage>(object : StudentPageUtil.OnLoadListener<TaskMessage> {
            override fun onLoad(isFirst: Boolean, callback: com.elvavio.android.app.model.ResultCallback<List<TaskMessage>>) {
                Si.getInstance().service
                        .listMessage(pageUtil!!.pageNo, 40, 5)
                        .enqueue(callback)
            }
        }, refreshLayout, recyclerView, adapter)
    }

    class TaskMessageAdapter : BaseQuickAdapter<TaskMessage, BaseViewHolder>(R.layout.layout_task_message_item) {
        override fun convert(helper: BaseViewHolder, item: TaskMessage) {
            helper.itemView.findViewById<TextView>(R.id.name).text = item.title
            helper.itemView.findViewById<TextView>(R.id.content).text = item.content
            helper.itemView.findViewById<TextView>(R.id.time).text = TimeUtil.getTimeString(item.createTime.toString())
            helper.itemView.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.ic_qa2)
            // A value of 0 shows the unread badge and 1 hides it, while any other value leaves the
            // visibility from the row's previous binding.
            when (item.readStatus) {
                0 -> helper.itemView.findViewById<ImageView>(R.id.badge).visibility = View.VISIBLE
                1 -> helper.itemView.findViewById<ImageView>(R.id.badge).visibility = View.GONE
            }
        }
    }
}
