package com.lantabex.android.xiyou.student

import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.elvavio.android.app.helper.PageLoadHelper
import com.elvavio.android.app.model.ResultCallback

/**
 * Page-by-page loading of a student list (see PageLoadHelper); the first page loads by itself
 * once the list is laid out, so the caller's field holding this object is set by then. onLoad
 * reads pageNo for the page to request, with the caller's page size.
 */
class StudentPageUtil<T>(
    onLoadListener: OnLoadListener<T>,
    refreshLayout: SmartRefreshLayout,
    recyclerView: RecyclerView,
    adapter: BaseQuickAdapter<T, *>,
    onDataLoadedListener: OnDataLoadedListener<T>? = null
) {

    private val helper = PageLoadHelper(
        PageLoadHelper.OnLoadListener { _, refresh, callback -> onLoadListener.onLoad(refresh, callback) },
        refreshLayout,
        recyclerView,
        adapter,
        onDataLoadedListener?.let { listener ->
            @Suppress("UNCHECKED_CAST")
            PageLoadHelper.OnDataLoadedListener { data -> listener.onDataLoaded(data as List<T>?) }
        }
    ).load()

    /**
     * The page being requested: 1 on a refresh, then one more for each load-more.
     */
    val pageNo: Int
        get() = helper.page

    /**
     * Reloads from page 1 through the pull-down header.
     */
    fun refresh() {
        helper.refresh()
    }

    /**
     * Reloads from page 1 without showing the header.
     */
    fun refreshBackground() {
        helper.refreshBackground()
    }

    fun interface OnLoadListener<T> {
        fun onLoad(refresh: Boolean, callback: ResultCallback<List<T>>)
    }

    fun interface OnDataLoadedListener<T> {
        fun onDataLoaded(data: List<T>?)
    }
}
