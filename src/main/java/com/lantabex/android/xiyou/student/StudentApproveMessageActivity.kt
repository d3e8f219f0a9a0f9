/*
 * Shows a paged list of messages, each with a title, content, a formatted time, a type icon and an
 * unread badge. StudentPageUtil asks the listener for each page, and the listener reads the
 * current page number back from the same StudentPageUtil. Tapping a row sends a read request for
 * that message. On success, the row's local readStatus is flipped and the list is redrawn, with no
 * reload from the server.
 */
package com.lantabex.android.xiyou.student

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.teacher.TimeUtil
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.util.setOnSingleItemClickListener
import kotlinx.android.synthetic.main.activity_student_task_message.*
import kotlinx.android.synthetic.main.layout_task_message_item.view.*

class StudentApproveMessageActivity : BaseActivity() {
    // The onLoad listener reads this field with !!, so the field must be assigned before any load
    // runs.
    var pageUtil: StudentPageUtil<TaskMessage>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_task_message)
        StudentActionBarHelper.init(mThis, "审批通知")
        val adapter = TaskMessageAdapter()
        recyclerView.layoutManager = LinearLayoutManager(mThis)
        // The layout manager is set before the adapter is bound, so the list can lay out its rows
        // as soon as data arrives.
        adapter.bindToRecyclerView(recyclerView)
        // The clicked view is disabled before the read request and re-enabled when it completes,
        // so a message can be marked read only once per request.
        adapter.setOnSingleItemClickListener(action = { _, view, position ->
            val message = adapter.getItem(position) as TaskMessage
            view.isEnabled = false
            ProgressBarHelper.show(mThis)
            Si.getService().read(message.id, message.sender).enqueue(object : ResultCallback<Any>() {
                // The response body is ignored. Setting readStatus to 1 and calling
                // notifyDataSetChanged re-runs convert, which hides the badge for that row.
                override fun onResponse(result: Result<Any>) {
                    view.isEnabled = true
                    ProgressBarHelper.dismiss(mThis)
                    message.readStatus = 1
                    adapter.notifyDataSetChanged()
                }

                // readStatus is left unchanged here, so the badge stays visible and the user can
                // tap the row again.
                override fun onFailure(code: Int, msg: String) {
                    view.isEnabled = true
                    ToastUtils.showShort(msg)
                    ProgressBarHelper.dismiss(mThis)
                }
            })
        })
        pageUtil = StudentPageUtil(object : StudentPageUtil.OnLoadListener<TaskMessage> {
            override fun onLoad(refresh: Boolean, callback: ResultCallback<List<TaskMessage>>) {
                // The refresh flag is not used. The page number always comes from pageUtil, and 48
                // and 3 are passed unchanged to listMessage.
                Si.getService().listMessage(pageUtil!!.pageNo, 48, 3).enqueue(callback)
            }
        }, refreshLayout, recyclerView, adapter)
    }

    class TaskMessageAdapter : BaseQuickAdapter<TaskMessage, BaseViewHolder>(R.layout.layout_task_message_item) {
        override fun convert(helper: BaseViewHolder, item: TaskMessage) {
            helper.itemView.name.text = item.title
            helper.itemView.content.text = item.content
            helper.itemView.time.text = TimeUtil.getTimeString(item.createTime.toString())

            // "task" is tested before "check", so a type containing both gets ic_ss4. A null type,
            // or one matching neither, sets no image.
            if (item.contentType?.contains("task") == true) {
                helper.itemView.icon.setImageResource(R.drawable.ic_ss4)
            } else if (item.contentType?.contains("check") == true) {
                helper.itemView.icon.setImageResource(R.drawable.ic_ss3)
            }

            // Any value other than 0 or 1 leaves the badge visibility unchanged.
            when (item.readStatus) {
                0 -> helper.itemView.badge.visibility = View.VISIBLE
                1 -> {
                    helper.itemView.badge.visibility = View.GONE
                }
            }
        }
    }
}
