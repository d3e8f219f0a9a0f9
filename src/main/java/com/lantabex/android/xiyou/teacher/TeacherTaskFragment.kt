/*
 * Builds the task tab: a titled action bar with an add button that opens `NewTaskActivity`, and a
 * paged list of tasks. `PageLoadHelper` ties the refresh layout, the recycler view and
 * `TaskAdapter` together. It asks the listener for each page and passes the result to the callback
 * it supplies. Tapping a row sends the tapped `Task` to `TaskDetailActivity` as a serializable
 * extra.
 */
package com.lantabex.android.xiyou.teacher

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.lantabex.android.xiyou.R
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.PageLoadHelper
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseFragment
import com.elvavio.android.student.util.onClick

class TeacherTaskFragment : BaseFragment() {

    override fun onGetContentView(): Int = R.layout.fragment_teacher_task

    override fun onInitView() {
        super.onInitView()
        view?.findViewById<TextView>(R.id.actionbar_title)?.text = "任务"
        view?.findViewById<ImageView>(R.id.action_bar_btn)?.setImageResource(R.drawable.ic_add)
        // The shared action bar button is only made visible here, with an add icon.
        view?.findViewById<ImageView>(R.id.action_bar_btn)?.visibility=View.VISIBLE
        view?.findViewById<ImageView>(R.id.action_bar_btn)?.onClick {
            ActivityUtils.startActivity(NewTaskActivity::class.java)
        }

        // The layout manager is set before the helper attaches the adapter to this recycler view.
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = LinearLayoutManager(context)
        val adapter = TaskAdapter()
        adapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(quickAdapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                // `position` indexes the adapter's current data, which holds only `Task` items
                // loaded by the helper.
                val task = adapter.data[position] as Task
                val bundle = Bundle()
                bundle.putSerializable("task", task)
                ActivityUtils.startActivity(bundle, TaskDetailActivity::class.java)
            }
        }
        PageLoadHelper(object : PageLoadHelper.OnLoadListener<Task> {
            override fun onLoad(page: Int, refresh: Boolean, resultCallback: ResultCallback<List<Task>>) {
                // The first argument is passed as null, and each page asks for 48 tasks. `page`
                // and `refresh` come from the helper, and the result goes straight to its
                // callback.
                Si.service.listTasks(null, page, 48).enqueue(resultCallback)
            }
        }, view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout),view!!.findViewById<RecyclerView>(R.id.recyclerView) ,  adapter).load()

    }
}
