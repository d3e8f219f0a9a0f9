/*
 * Builds its whole view tree in code. A SmartRefreshLayout fills the frame and a RecyclerView
 * fills the refresh layout; both are handed, with the public adapter, to PageHelper, which drives
 * the loading. Each load asks listSelections for page pageNo with the two trailing arguments null.
 * Because the adapter exists from construction, the host page can add its header before any data
 * arrives.
 */
package com.elvavio.android.teacher.widget

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.lantabex.android.xiyou.teacher.Essay
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.PageHelper
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.teacher.adapter.TeacherSelectionListAdapter

/**
 * The list of selected essays on the teacher home page, paged 48 at a time; the page puts its
 * header into [adapter].
 */
class TeacherSelectionListWidget @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * This is initialised before the init block runs, so it already exists when PageHelper
     * receives it.
     */
    val adapter = TeacherSelectionListAdapter()

    private var pageUtil: PageHelper<Essay>? = null

    init {
        val refreshLayout = SmartRefreshLayout(context)
        val recyclerView = RecyclerView(context)
        recyclerView.layoutManager = LinearLayoutManager(context)
        refreshLayout.addView(recyclerView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        addView(refreshLayout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        pageUtil = PageHelper(object : PageHelper.OnLoadListener<Essay> {
            override fun onLoad(refresh: Boolean, resultCallback: ResultCallback<List<Essay>>) {
                // pageUtil is read when a load runs, not when the listener is created, and the
                // last two arguments are always null.
                Si.service.listSelections(pageUtil!!.pageNo, 48, null, null).enqueue(resultCallback)
            }
        }, refreshLayout, recyclerView, adapter)
    }
}
