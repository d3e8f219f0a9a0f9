/*
 * Shows the student's paged list of task messages and opens questionnaires from it. Tapping an
 * item sends a read request and, when contentType mentions survey, starts
 * QuestionnaireDetailActivity with an id parsed from contentType. StudentPageUtil drives paging
 * through refreshLayout and recyclerView and calls back into onLoad. onLoad reads pageNo from the
 * pageUtil field, so that field must be set by the time a load runs. The adapter hides an item's
 * unread badge once the read callback sets readStatus to 1 and refreshes the list.
 */
package com.lantabex.android.xiyou.student

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.teacher.QuestionnaireDetailActivity
import com.lantabex.android.xiyou.teacher.TimeUtil
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.util.setOnSingleItemClickListener
import kotlinx.android.synthetic.main.activity_student_task_message.*

class QuestionListActivity : BaseActivity() {
  var pageUtil: StudentPageUtil<TaskMessage>? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_student_task_message)

    StudentActionBarHelper.init(mThis, "问卷调查")

    val adapter = TaskMessageAdapter()
    recyclerView.layoutManager = LinearLayoutManager(mThis)
    adapter.bindToRecyclerView(recyclerView)
    adapter.setOnSingleItemClickListener { adapter, it, i ->
      val message = adapter.getItem(i) as TaskMessage
      ProgressBarHelper.show(mThis)
      // The read request runs asynchronously, so navigation below does not wait for it. readStatus
      // changes only on success; a failure shows the server message and leaves the badge visible.
      Si.service.read(message.id, message.sender).enqueue(object : ResultCallback<Any>() {
        override fun onResponse(temp: Result<Any>) {
          ProgressBarHelper.dismiss(mThis)
          message.readStatus = 1
          adapter.notifyDataSetChanged()
        }

        override fun onFailure(code: Int, msg: String) {
          ToastUtils.showShort(msg)
          ProgressBarHelper.dismiss(mThis)
        }
      })
      // the questionnaire id follows the ':' in contentType
      var id = -1L
      try {
        // For "survey:42", indexOf gives 6, so the subsequence is "42" and id becomes 42. A null
        // contentType yields the text "null" and a parse error, so id stays -1.
        id = message.contentType?.let { it.subSequence(it.indexOf(":") + 1, it.length) }.toString().toLong()
      } catch (e: Exception) {
      }

      // Only survey messages navigate, and they still navigate with id -1 if parsing failed. Other
      // message types are just marked read.
      if (message.contentType?.contains("survey") == true) {
        val bundle = Bundle()
        bundle.putLong("id", id)
        ActivityUtils.startActivity(bundle, QuestionnaireDetailActivity::class.java)
      }
    }

    pageUtil = StudentPageUtil(object : StudentPageUtil.OnLoadListener<TaskMessage> {
      override fun onLoad(refresh: Boolean, resultCallback: ResultCallback<List<TaskMessage>>) {
        // The requested page is whatever pageNo StudentPageUtil currently holds; refresh is not
        // read here.
        Si.service.listMessage(pageUtil!!.pageNo, 48, 5).enqueue(resultCallback)
      }
    }, refreshLayout, recyclerView, adapter)

  }

  class TaskMessageAdapter : BaseQuickAdapter<TaskMessage, BaseViewHolder>(R.layout.layout_task_message_item) {
    override fun convert(helper: BaseViewHolder, item: TaskMessage) {
      helper.itemView.findViewById<TextView>(R.id.name).text = item.title
      helper.itemView.findViewById<TextView>(R.id.content).text = item.content
      helper.itemView.findViewById<TextView>(R.id.time).text = TimeUtil.getTimeString(item.createTime.toString())
      helper.itemView.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.ic_qa2)
      // Only 0 and 1 set the badge, so any other value keeps whatever visibility the recycled row
      // already had.
      when (item.readStatus) {
        0 -> {
          helper.itemView.findViewById<ImageView>(R.id.badge).visibility = View.VISIBLE
        }
        1 -> {
          helper.itemView.findViewById<ImageView>(R.id.badge).visibility = View.GONE

        }
      }
    }
  }
}
