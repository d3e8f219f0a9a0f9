/*
 * Shows a paged list of notifications and, when one is tapped, marks it read on the server before
 * opening its detail screen. StudentPageUtil drives loading through the OnLoadListener, which
 * requests the page number that pageUtil holds and hands the result to the callback it was given.
 * Rows are drawn by TaskMessageAdapter. A tap disables the row and shows a progress bar. Only a
 * successful read call flips readStatus locally, redraws the list and starts
 * StudentNotifyDetailActivity. A failure shows the message and re-enables the row.
 */
package com.elvavio.android.student.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.student.StudentActionBarHelper
import com.lantabex.android.xiyou.student.StudentPageUtil
import com.lantabex.android.xiyou.student.TaskMessage
import com.lantabex.android.xiyou.teacher.TimeUtil
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.util.setOnSingleItemClickListener

class StudentNotifyActivity : BaseActivity() {
    override fun onGetContentView() = R.layout.activity_student_notify
    var pageUtil: StudentPageUtil<TaskMessage>? = null
    private val adapter = TaskMessageAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StudentActionBarHelper.init(mThis, "学校通知")

        adapter.setOnSingleItemClickListener { _, view, position ->
            val message = adapter.getItem(position) as TaskMessage
            // Disabling the tapped row stops repeat taps from sending several read requests while
            // one is in flight; both callbacks turn it back on.
            view.isEnabled = false
            ProgressBarHelper.show(mThis)
            Si.service.read(message.id, message.sender)
                .enqueue(object : ResultCallback<Any>() {
                    override fun onFailure(code: Int, msg: String) {
                        ToastUtils.showShort(msg)
                        ProgressBarHelper.dismiss(mThis)
                        view.isEnabled = true
                    }

                    override fun onResponse(result: Result<Any>) {
                        ProgressBarHelper.dismiss(mThis)
                        // The read flag is set locally instead of reloading the page, and
                        // notifyDataSetChanged redraws the rows so convert hides this item's badge
                        // (readStatus 1 gives GONE).
                        message.readStatus = 1
                        adapter.notifyDataSetChanged()
                        StudentNotifyDetailActivity.start(message)
                        view.isEnabled = true
                    }
                })
        }
        val onLoadListener = object : StudentPageUtil.OnLoadListener<TaskMessage> {
            override fun onLoad(
                refresh: Boolean,
                resultCallback: ResultCallback<List<TaskMessage>>
            ) {
                // Requests the page number pageUtil currently holds with a page size of 48, and
                // passes the response straight to the callback that StudentPageUtil supplied.
                Si.service.listMessage(pageUtil!!.pageNo, 48, 1).enqueue(resultCallback)
            }
        }
        // onLoad dereferences pageUtil with !!, so loading relies on this assignment having
        // completed before StudentPageUtil first calls the listener.
        pageUtil = StudentPageUtil<TaskMessage>(
            onLoadListener,
            findViewById(R.id.refreshLayout),
            findViewById(R.id.recyclerView),
            adapter
        )
    }

    class TaskMessageAdapter : BaseQuickAdapter<TaskMessage, BaseViewHolder>(R.layout.layout_task_notify_item) {

        override fun convert(helper: BaseViewHolder, item: TaskMessage) {
            helper.itemView.findViewById<TextView>(R.id.title).text = item.title
            helper.itemView.findViewById<TextView>(R.id.content).text = item.content
            helper.itemView.findViewById<TextView>(R.id.time).text = TimeUtil.getTimeString(item.createTime.toString())
            helper.itemView.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.ic_qa2)
            // readStatus 0 shows the unread badge and 1 hides it; any other value leaves the
            // badge's visibility as it was.
            when (item.readStatus) {
                0 -> helper.itemView.findViewById<ImageView>(R.id.badge).visibility = View.VISIBLE
                1 -> helper.itemView.findViewById<ImageView>(R.id.badge).visibility = View.GONE
            }
        }
    }
}
