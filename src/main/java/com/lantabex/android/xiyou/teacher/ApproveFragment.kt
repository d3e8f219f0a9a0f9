/*
 * Lists one kind of approval request for the task chosen in ApproveActivity, loading pages through
 * PageHelper and opening the matching detail screen when a row is tapped. The kind comes from the
 * "type" argument set by newInstance. The task is whatever refresh last stored, and each page
 * request also reads the activity selector's index. While the fragment lives, from onCreate to
 * onDestroy, it listens on EventBus for a posted Approve and removes the equal row, so a request
 * handled on a detail screen leaves the list.
 */
package com.lantabex.android.xiyou.teacher

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.lantabex.android.xiyou.R
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.PageHelper
import com.elvavio.android.app.model.ResultCallback
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * One approvals tab of ApproveActivity: the leave (1), company score (2) or practice change (3)
 * requests of the task picked in the activity's selector.
 */
class ApproveFragment : Fragment() {

    companion object {
        /**
         * The type goes into the arguments Bundle rather than a field, so Android restores it when
         * it recreates the fragment.
         */
        fun newInstance(type: Int): ApproveFragment {
            val fragment = ApproveFragment()
            fragment.arguments = Bundle().apply { putInt("type", type) }
            return fragment
        }
    }

    private var pageUtil: PageHelper<Approve>? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: ApproveAdapter? = null
    private var task: Task? = null

    /**
     * Falls back to 1, the leave list, only when there is no arguments Bundle at all.
     */
    private val type: Int
        get() = arguments?.getInt("type") ?: 1

    /**
     * Null when the fragment is not attached to an ApproveActivity or the selector is null; it is
     * then sent to listApprove as null.
     */
    private val index: Int?
        get() = (activity as? ApproveActivity)?.taskSelector?.index

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered for the fragment's whole life so approvals made on the detail screens remove
        // their rows here.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onApproval(approve: Approve) {
        // indexOf uses Approve.equals, which compares applyId and applyType, so a separately
        // deserialized copy still finds its row. The result is -1 when no adapter exists yet or no
        // row matches, and nothing is removed.
        val position = adapter?.data?.indexOf(approve) ?: -1
        if (position != -1) {
            adapter!!.remove(position)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_teacher_manual_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(R.id.recyclerView)
        recyclerView!!.layoutManager = LinearLayoutManager(context)
        adapter = ApproveAdapter(R.layout.layout_approve_item)
        // The tapped Approve is passed as the "approve" extra. Type 2 opens the score screen, 3
        // opens the change screen, and any other type opens the leave screen.
        adapter!!.setOnItemClickListener { adapter, _, position ->
            val bundle = Bundle()
            bundle.putSerializable("approve", adapter.getItem(position) as Approve)
            ActivityUtils.startActivity(bundle, when (type) {
                2 -> ApproveScoreActivity::class.java
                3 -> ApproveChangeActivity::class.java
                else -> ApproveLeaveActivity::class.java
            })
        }
        pageUtil = PageHelper(object : PageHelper.OnLoadListener<Approve> {
            override fun onLoad(refresh: Boolean, resultCallback: ResultCallback<List<Approve>>) {
                // Asks for pages of 48 rows and reads pageNo from pageUtil at call time. task?.id
                // is null until refresh has stored a task.
                Si.service.listApprove(type, task?.id, pageUtil!!.pageNo, 48, index).enqueue(resultCallback)
            }
        }, view.findViewById<SmartRefreshLayout>(R.id.refreshLayout), recyclerView!!, adapter!!)
    }

    fun refresh(task: Task?) {
        this.task = task
        // Before the view exists only the task is kept; the first load then uses it.
        if (recyclerView != null) {
            // The list jumps back to the first row before reloading, so the new task's list starts
            // at its top.
            recyclerView!!.layoutManager?.scrollToPosition(0)
            pageUtil?.refresh()
        }
    }
}
