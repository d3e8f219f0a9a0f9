/*
 * Shows a paged list of sign-in approval requests for a teacher, 48 rows per page. Each request is
 * filtered by the current task and by the selector index of the host ApproveActivity.
 * Pull-to-refresh resets paging and replaces the list, while the adapter's load-more footer
 * appends the following pages. The two page counters let a failed request roll back one page. Rows
 * approved in ApproveSignInActivity arrive as EventBus Approve events and are removed.
 * refresh(task) is the entry point for switching tasks from outside.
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
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.luck.picture.lib.R
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.jalsatix.android.Si
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ApproveSignInFragment : Fragment() {


    private var recyclerView: RecyclerView? = null
    private var adapter: BaseAdapter<Approve, BaseViewHolder>? = null
    private var oldPageNo = 0
    private var newPageNo = 0
    private var refreshLayout: SmartRefreshLayout? = null

    // Keeps the previous page so a failed load can roll back to it
    val pageNo: Int
        get() {
            // Reading pageNo advances the page, so it must be read exactly once per request. After
            // reset() the first read returns 1. With newPageNo at 2, a read sets oldPageNo to 2
            // and returns 3; loadFailure then puts newPageNo back to 2, so the next read asks for
            // page 3 again.
            oldPageNo = newPageNo
            return ++newPageNo
        }

    /**
     * The index is null when the host is not an ApproveActivity, and null is then passed straight
     * to the request.
     */
    private val index: Int?
        get() {
            val activity = activity
            return if (activity is ApproveActivity) {
                activity.taskSelector.index
            } else null
        }


    /**
     * Only one step can be undone, because oldPageNo holds just the page before the last read.
     */
    fun loadFailure() {
        newPageNo = oldPageNo
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The subscription lasts from onCreate to onDestroy, so it spans the whole fragment
        // lifetime rather than only the view's.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * The task stays null until refresh(task) is called, so loads made earlier send a null task
     * id.
     */
    private var task: Task? = null

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onApproval(approve: Approve) {
        // Approve equality (id and type) matches the posted copy; if it is not in the list,
        // indexOf gives -1.
        adapter!!.remove(adapter!!.data.indexOf(approve))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        refreshLayout = view.findViewById(com.lantabex.android.xiyou.R.id.refreshLayout)
        recyclerView = view.findViewById(R.id.recyclerView)
        recyclerView!!.layoutManager = LinearLayoutManager(context)
        adapter = ApproveSingInAdapter(com.lantabex.android.xiyou.R.layout.layout_uncommit_student_item)
        // The tapped row is passed under the "approve" key, which is the key ApproveSignInActivity
        // reads back.
        adapter!!.setOnItemClickListener { adapter, view, i ->
            val item = adapter.getItem(i) as Approve
            val bundle = Bundle()
            bundle.putSerializable("approve", item)
            ActivityUtils.startActivity(bundle, ApproveSignInActivity::class.java)
        }
        adapter!!.bindToRecyclerView(recyclerView)
        refreshLayout!!.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                reset()
                // reset() must come first so that this load reads page 1 and replaces the list.
                onLoad(refreshResultCallback)
            }
        })
        // The refresh layout's own load-more is turned off; paging beyond the first page goes
        // through the adapter's footer.
        refreshLayout!!.setEnableLoadmore(false)
        refreshLayout!!.setDisableContentWhenRefresh(false)
        adapter!!.setEnableLoadMore(true)
        adapter!!.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                onLoad(loadMoreResultCallback)
            }
        }, recyclerView)
        adapter!!.disableLoadMoreIfNotFullPage()
        adapter!!.setEmptyView(com.lantabex.android.xiyou.R.layout.layout_empty_student)
        adapter!!.setHeaderAndEmpty(true)
        // The first load is posted so it runs once the RecyclerView is laid out. It uses the
        // refresh callback, so it fills the list from page 1.
        recyclerView!!.post { onLoad(refreshResultCallback) }
    }

    private fun onLoad(callback: ResultCallback<AppSignInList>) {
        Si.service.listSignInApproval(task?.id, 0, pageNo, 48, index).enqueue(callback)
    }

    fun reset() {
        oldPageNo = 0
        newPageNo = 0
    }

    /**
     * A refresh replaces the data and clears any earlier "finished" state. If totalRows already
     * equals the row count, paging ends; for example, 30 of 30 rows ends it, while 48 of 100
     * leaves the footer active.
     */
    private val refreshResultCallback = object : ResultCallback<AppSignInList>() {
        override fun onResponse(result: Result<AppSignInList>) {
            adapter!!.setNewData(result.data!!.dataList)
            refreshLayout!!.finishRefresh()
            refreshLayout!!.setLoadmoreFinished(false)
            val total = result.totalRows
            if (total == adapter!!.data.size) {
                adapter!!.loadMoreEnd()
            }
        }

        override fun onFailure(code: Int, msg: String) {
            ToastUtils.showShort(msg)
            refreshLayout!!.finishRefresh(false)
            // Rolling back keeps the page counter in step with the list that is still shown.
            loadFailure()
        }
    }

    private val loadMoreResultCallback = object : ResultCallback<AppSignInList>() {
        override fun onResponse(result: Result<AppSignInList>) {
            // A null page list is treated as a failed load: the footer shows the failure and the
            // page number is rolled back.
            if (result.data!!.dataList == null) {
                adapter!!.loadMoreFail()
                loadFailure()
                return
            }
            // Paging stops when the running count reaches totalRows. For example, with a total of
            // 100, two full pages give 96 rows and the footer stays active; the next page adds 4
            // rows, reaching 100, so loadMoreEnd is called.
            adapter!!.addData(result.data!!.dataList!!)
            val total = result.totalRows
            if (total == adapter!!.data.size) {
                adapter!!.loadMoreEnd()
            } else {
                adapter!!.loadMoreComplete()
            }
        }

        override fun onFailure(code: Int, msg: String) {
            adapter!!.loadMoreFail()
            loadFailure()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(com.lantabex.android.xiyou.R.layout.fragment_teacher_manual_list, container, false)
    }

    /**
     * Before the view exists, only the task is stored, and the first load in onViewCreated then
     * picks it up. After that, autoRefresh triggers onRefresh, which resets paging and reloads
     * from page 1 for the new task.
     */
    fun refresh(task: Task?) {
        this.task = task
        if (recyclerView != null) {
            recyclerView!!.layoutManager?.scrollToPosition(0)
            refreshLayout!!.autoRefresh()
        }
    }
}
