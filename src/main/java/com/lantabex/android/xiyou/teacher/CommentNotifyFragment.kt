/*
 * Shows the user's comment notifications as a paged list with pull-to-refresh and load-more. Each
 * page comes from Si.service.listNotify. The page's refIds are then sent to listTitles, and the
 * returned essays are stored in the adapter's map. Rows are set or appended only after that, so
 * convert can look up each title. The page counter lives in oldPageNo and newPageNo: reading
 * pageNo advances it, loadFailure steps it back once, and reset zeroes it before a refresh.
 */
package com.lantabex.android.xiyou.teacher

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.lantabex.android.xiyou.R
import com.jalsatix.android.Si
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback

class CommentNotifyFragment : Fragment() {
    private var adapter: NotifyAdapter? = null
    private var refreshLayout: SmartRefreshLayout? = null
    private var oldPageNo = 0
    private var newPageNo = 0
    /**
     * Reading this has a side effect: it remembers the current page in oldPageNo and then
     * increments. After reset, the first read returns 1 and the second returns 2 (oldPageNo 1). A
     * loadFailure then restores newPageNo to 1, so the next read asks for page 2 again.
     */
    val pageNo: Int
        get() {
            oldPageNo = newPageNo
            return ++newPageNo
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_notify, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        refreshLayout = view.findViewById(R.id.refreshLayout)
        val rv = view.findViewById<RecyclerView>(R.id.recyclerView)
        rv.layoutManager = LinearLayoutManager(context)
        adapter = NotifyAdapter(R.layout.layout_notify_item)
        adapter!!.bindToRecyclerView(rv)
        // A pull-to-refresh zeroes the counter so the request asks for page 1. The layout's own
        // load-more is turned off because the adapter's load-more listener pages instead.
        refreshLayout!!.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(layout: RefreshLayout) {
                reset()
                onLoad(true, refreshResultCallback)
            }
        }).setEnableLoadmore(false)
            .setDisableContentWhenRefresh(false) // 刷新时不禁止操作列表
        adapter!!.setEnableLoadMore(true)
        adapter!!.setOnLoadMoreListener(
            object : BaseQuickAdapter.RequestLoadMoreListener {
                override fun onLoadMoreRequested() {
                    onLoad(false, loadMoreResultCallback)
                }
            },
            rv
        )
        adapter!!.disableLoadMoreIfNotFullPage()
        // The loading layout serves as the empty view until the first result arrives. The refresh
        // callback then swaps it for the empty layout on no data or failure.
        adapter!!.setEmptyView(R.layout.layout_loading_student)
        adapter!!.setHeaderAndEmpty(true)
        // Posting defers the first load until the RecyclerView has been attached. Neither counter
        // is reset here; both start at 0, so this request is page 1.
        rv.post { onLoad(true, refreshResultCallback) }
    }

    fun loadFailure() {
        newPageNo = oldPageNo
    }

    /**
     * Each call consumes one page number through pageNo and asks for 3 * 16 = 48 rows.
     */
    private fun onLoad(isRefresh: Boolean, callback: ResultCallback<NotifyList>) {
        Si.service.listNotify(pageNo, 3 * 16).enqueue(callback)
    }

    private val refreshResultCallback: ResultCallback<NotifyList> =
        object : ResultCallback<NotifyList>() {
            override fun onResponse(result: Result<NotifyList>) {
                refreshLayout!!.finishRefresh()
                // A null body, a null list or an empty list all count as nothing to show. The rows
                // already in the adapter are left as they were.
                if (result.data == null || result.data!!.commentVOS == null || result.data!!.commentVOS!!.size == 0) {
                    adapter!!.setEmptyView(R.layout.layout_empty_student)
                    refreshLayout!!.setLoadmoreFinished(false)
                    return
                }
                // The rows are not replaced here. setNewData replaces them only once the title
                // lookup succeeds.
                setNewData(result)
                refreshLayout!!.setLoadmoreFinished(false)
            }

            override fun onFailure(code: Int, msg: String) {
                ToastUtils.showShort(msg)
                refreshLayout!!.finishRefresh(false)
                adapter!!.setEmptyView(R.layout.layout_empty_student)
                // Rolling back lets the next refresh or load-more request the same page number
                // again.
                loadFailure()
            }
        }
    private val loadMoreResultCallback: ResultCallback<NotifyList> =
        object : ResultCallback<NotifyList>() {
            override fun onResponse(result: Result<NotifyList>) {
                if (result.data!!.commentVOS == null) {
                    adapter!!.loadMoreFail()
                    loadFailure()
                    return
                }
                // This compares against the row count before this page is appended, since addData
                // appends later. For example, with totalRows 100, 96 rows shown keeps load-more
                // open, while 100 ends it.
                if (result.totalRows <= adapter!!.data.size) {
                    adapter!!.loadMoreEnd()
                } else {
                    adapter!!.loadMoreComplete()
                }
                addData(result)
            }

            override fun onFailure(code: Int, msg: String) {
                adapter!!.loadMoreFail()
                loadFailure()
            }
        }

    fun reset() {
        oldPageNo = 0
        newPageNo = 0
    }

    /**
     * This collects every comment's refId and clears the essay cache, then requests the titles. On
     * success it fills the cache, replaces all rows and ends load-more once totalRows is no more
     * than the row count. For example, a total of 30 with a 48-row page ends it at once. On
     * failure it only shows a toast.
     */
    private fun setNewData(notifyResult: Result<NotifyList>) {
        val essayIds = LongArray(notifyResult.data!!.commentVOS!!.size)
        for (i in essayIds.indices) {
            // A comment whose refId is null throws here.
            essayIds[i] = notifyResult.data!!.commentVOS!![i].refId!!
        }
        adapter!!.map.clear()
        if (essayIds.isNotEmpty()) {
            Si.service.listTitles(TitleRequest(essayIds)).enqueue(object : ResultCallback<List<Essay>?>() {
                override fun onResponse(result: Result<List<Essay>?>) {
                    for (essay in result.data!!) {
                        // One id can map to two essays: the first seen goes to slot 0, and any
                        // later one overwrites slot 1. convert tells them apart by comparing the
                        // plugin key with the comment type.
                        if (!adapter!!.map.keys.contains(essay!!.id)) {
                            adapter!!.map[essay.id] = arrayOfNulls(2)
                            adapter!!.map[essay.id]!![0] = essay
                        } else {
                            val essay2 = adapter!!.map[essay.id]!!
                            essay2[1] = essay
                        }
                    }
                    adapter!!.setNewData(notifyResult.data!!.commentVOS)
                    if (notifyResult.totalRows <= adapter!!.data.size) {
                        adapter!!.loadMoreEnd()
                    }
                }

                override fun onFailure(code: Int, msg: String) {
                    ToastUtils.showShort(msg)
                }
            })
        }
    }

    /**
     * Unlike setNewData, this keeps the existing cache, so titles from earlier pages stay
     * available.
     */
    private fun addData(notifyResult: Result<NotifyList>) {
        val essayIds = LongArray(notifyResult.data!!.commentVOS!!.size)
        for (i in essayIds.indices) {
            essayIds[i] = notifyResult.data!!.commentVOS!![i].refId!!
        }
        if (essayIds.isNotEmpty()) {
            Si.service.listTitles(TitleRequest(essayIds))
                .enqueue(object : ResultCallback<List<Essay>?>() {
                    override fun onResponse(result: Result<List<Essay>?>) {
                        for (essay in result.data!!) {
                            if (!adapter!!.map.keys.contains(essay!!.id)) {
                                adapter!!.map[essay.id] = arrayOfNulls(2)
                                adapter!!.map[essay.id]!![0] = essay
                            } else {
                                val essay2 = adapter!!.map[essay.id]!!
                                essay2[1] = essay
                            }
                        }
                        val data = notifyResult.data!!.commentVOS
                        // Rows are appended only after the titles load. If that request fails, the
                        // page counter is rolled back so the page can be requested again.
                        adapter!!.addData(data!!)
                    }

                    override fun onFailure(code: Int, msg: String) {
                        ToastUtils.showShort(msg)
                        adapter!!.loadMoreFail()
                        loadFailure()
                    }
                })
        }
    }

    inner class NotifyAdapter(layoutResId: Int) :
        BaseQuickAdapter<Comment, BaseViewHolder>(layoutResId) {
        /**
         * Maps an essay id to up to two essays sharing that id. It is filled by the title
         * callbacks and read by convert.
         */
        @SuppressLint("UseSparseArrays")
        val map: HashMap<Long?, Array<Essay?>> = HashMap()
        /**
         * The title is taken from the cached essay whose id matches refId and whose
         * getPluginKeyToInt equals the comment type. If none matches, the title stays null.
         */
        protected override fun convert(helper: BaseViewHolder, item: Comment) {
            var title: String?
            val essay2 = map[item.refId] ?: arrayOfNulls(0)
            title = null
            for (essay in essay2) {
                if (essay != null && essay.id == item.refId && essay.getPluginKeyToInt() == item.type) {
                    title = essay.title
                }
            }
            // The nickname is preferred, and realName is used when it is null.
            val name = if (item.nickName != null) item.nickName else item.realName
            // A blank linkCommentUserName produces the "commented on 《title》" wording. Otherwise
            // the text reads "replied to your comment on 《title》".
            helper.setText(
                R.id.content,
                Html.fromHtml(
                    if (StringUtils.isTrimEmpty(item.linkCommentUserName)) "<font color='#303133'>$name</font> <font color='#909399'> 评论了</font> <font color='#303133'> 《$title 》 </font> "
                    else "<font color='#303133'>$name</font> <font color='#909399'> 回复了你在</font> <font color='#303133'> 《$title》 </font> <font color='#909399'> 的评论</font>"
                )
            )
        }

    }
}
