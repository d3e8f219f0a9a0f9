package com.elvavio.android.app.helper

import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.student.CustomLoadMoreView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback

/**
 * Loads a list page by page into an adapter: pulling the refresh layout (or refresh()) reloads
 * page 1 and replaces the rows, scrolling to the end asks for the next page and appends it. The
 * caller's onLoad requests the page it is given with its own page size and hands the result to
 * the callback. Loading ends when a page comes back empty or the rows reach the result's
 * totalRows. A page that comes back after a newer refresh began is dropped.
 */
class PageLoadHelper<T>(
    private val onLoadListener: OnLoadListener<T>,
    private val refreshLayout: SmartRefreshLayout,
    private val recyclerView: RecyclerView,
    private val adapter: BaseQuickAdapter<T, *>,
    private val onDataLoadedListener: OnDataLoadedListener? = null
) {

    /**
     * The page last asked for (1 for the first page), 0 before any load.
     */
    var page = 0
        private set

    /**
     * Counts the refreshes, so answers to an older request can be recognised.
     */
    private var generation = 0

    init {
        // The adapter may already be bound by the caller; binding again throws, and the existing
        // binding is kept.
        try {
            adapter.bindToRecyclerView(recyclerView)
        } catch (e: Exception) {
        }
        refreshLayout.setOnRefreshListener {
            setEmptyView(R.layout.layout_empty_student)
            loadPage(1)
        }.setEnableLoadmore(false).setDisableContentWhenRefresh(false)
        adapter.setEnableLoadMore(true)
        adapter.setOnLoadMoreListener({ loadPage(page + 1) }, recyclerView)
        adapter.disableLoadMoreIfNotFullPage()
        adapter.setHeaderAndEmpty(true)
        adapter.setLoadMoreView(CustomLoadMoreView())
    }

    /**
     * Starts the first load, after the list has been laid out; a loading view shows until the
     * first page arrives.
     */
    fun load(): PageLoadHelper<T> {
        recyclerView.post {
            setEmptyView(R.layout.layout_loading_student)
            loadPage(1)
        }
        return this
    }

    /**
     * Reloads page 1 through the refresh layout, with its pull-down header showing.
     */
    fun refresh() {
        refreshLayout.autoRefresh()
    }

    /**
     * Reloads page 1 without showing the refresh header.
     */
    fun refreshBackground() {
        loadPage(1)
    }

    private fun loadPage(page: Int) {
        if (page == 1) generation++
        val requestGeneration = generation
        this.page = page
        val callback = object : ResultCallback<List<T>>() {
            override fun onResponse(result: Result<List<T>>) {
                if (requestGeneration != generation) return
                if (page == 1) onFirstPage(result) else onNextPage(result)
            }

            override fun onFailure(code: Int, msg: String) {
                if (requestGeneration != generation) return
                if (page == 1) {
                    ToastUtils.showShort(msg)
                    refreshLayout.finishRefresh(false)
                    setEmptyView(R.layout.layout_empty_student)
                } else {
                    // The next load-more asks for the same page again.
                    this@PageLoadHelper.page = page - 1
                    adapter.loadMoreFail()
                }
            }
        }
        onLoadListener.onLoad(page, page == 1, callback)
    }

    private fun onFirstPage(result: Result<List<T>>) {
        val rows = result.data
        if (rows.isNullOrEmpty()) {
            setEmptyView(R.layout.layout_empty_student)
        }
        adapter.setNewData(rows?.toMutableList())
        refreshLayout.finishRefresh()
        refreshLayout.setLoadmoreFinished(false)
        if (isLastPage(result)) {
            adapter.loadMoreEnd()
        } else {
            adapter.loadMoreComplete()
        }
        onDataLoadedListener?.onDataLoaded(rows)
    }

    private fun onNextPage(result: Result<List<T>>) {
        val rows = result.data
        if (rows != null && rows.isNotEmpty()) {
            adapter.addData(rows)
        }
        if (isLastPage(result)) {
            adapter.loadMoreEnd()
        } else {
            adapter.loadMoreComplete()
        }
        onDataLoadedListener?.onDataLoaded(rows)
    }

    private fun isLastPage(result: Result<List<T>>): Boolean {
        return result.data.isNullOrEmpty() || adapter.data.size >= result.totalRows && result.totalRows > 0
    }

    private fun setEmptyView(layoutResId: Int) {
        adapter.setEmptyView(layoutResId)
    }

    fun interface OnLoadListener<T> {
        fun onLoad(page: Int, refresh: Boolean, resultCallback: ResultCallback<List<T>>)
    }

    /**
     * Called with the rows of each page once they are in the adapter (null or empty when the
     * page had none).
     */
    fun interface OnDataLoadedListener {
        fun onDataLoaded(data: List<*>?)
    }
}
