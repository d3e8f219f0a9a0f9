/*
 * Shows the user's drafts as a paged, pull-to-refresh list and opens a tapped draft in
 * NewMessageActivity. onViewCreated wires a layout manager, an adapter, and a PageHelper whose
 * load callback requests pages of 48 drafts. Drafts saved elsewhere arrive as NewDraft events on
 * the main thread: one already listed is replaced in place, and a new one is inserted at the top.
 * EventBus registration spans onCreate to onDestroy, so an event can arrive before the view
 * exists, which the adapter null check covers.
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
import com.blankj.utilcode.util.StringUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.lantabex.android.xiyou.R
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.PageHelper
import com.elvavio.android.app.model.ResultCallback
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Callback
import java.io.Serializable

class DraftBoxFragment : Fragment() {
    private var pageUtil: PageHelper<*>? = null
    private var recyclerView: RecyclerView? = null
    private var linearLayoutManager: LinearLayoutManager? = null
    private var adapter: MailAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_inbox, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(R.id.recyclerView)
        linearLayoutManager = LinearLayoutManager(context)
        recyclerView!!.layoutManager = linearLayoutManager
        val refreshLayout: SmartRefreshLayout = view.findViewById(R.id.refreshLayout)
        adapter = MailAdapter(R.layout.layout_message_item)
        adapter!!.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
                val bundle = Bundle()
                // The tapped draft is passed whole under the "mail" key; the cast throws if Mail
                // is not Serializable.
                bundle.putSerializable("mail", adapter.getItem(position) as Serializable)
                ActivityUtils.startActivity(bundle, NewMessageActivity::class.java)
            }
        }
        pageUtil = PageHelper<Mail>(object : PageHelper.OnLoadListener<Mail> {
            override fun onLoad(refresh: Boolean, resultCallback: ResultCallback<List<Mail>>) {
                // The page number comes from the PageHelper itself, and the page size is fixed at
                // 48.
                Si.getService().listDraftBox(pageUtil!!.pageNo, 48).enqueue(resultCallback)
            }
        }, refreshLayout, recyclerView!!, adapter!!)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNewDraft(event: NewDraft) {
        adapter?.run {
            // contains and indexOf rely on Mail's equals, so a saved draft replaces an earlier
            // copy only if equals matches them.
            if (data.contains(event.mail)) {
                setData(data.indexOf(event.mail), event.mail)
            } else {
                addData(0, event.mail)
                // Scrolls back to the top only when the user was already there, so a reader
                // further down the list stays put.
                if (linearLayoutManager!!.findFirstVisibleItemPosition() == 0) {
                    recyclerView!!.layoutManager?.scrollToPosition(0)
                }
            }
        }
    }

    inner class MailAdapter(layoutResId: Int) : BaseQuickAdapter<Mail, BaseViewHolder>(layoutResId) {
        override fun convert(helper: BaseViewHolder, item: Mail) {
            // A blank receiver list, title or content falls back to placeholder text; createTime
            // must be non-null or the !! throws.
            helper.setText(R.id.name, if (!StringUtils.isTrimEmpty(getReceivers(item.receivers))) getReceivers(item.receivers) else "未填写收件人")
                    .setText(R.id.title, if (!StringUtils.isTrimEmpty(item.title)) item.title else "未填写通知名称")
                    .setText(R.id.content, if (!StringUtils.isTrimEmpty(item.content)) item.content else "(无)")
                    .setText(R.id.time, TimeUtil.getTimeString(item.createTime!!))
            // The attachment icon is shown only when the draft has a non-blank resource path.
            if (StringUtils.isTrimEmpty(item.resPath)) {
                helper.setGone(R.id.attach, false)
            } else {
                helper.setGone(R.id.attach, true)
            }
        }

        /**
         * Joins receiver real names with commas and no trailing separator, so names A, B and C
         * give "A,B,C". A null list gives an empty string, which convert treats as missing.
         */
        private fun getReceivers(receivers: ArrayList<Mail.Receiver>?): String {
            receivers?.run {
                val builder = StringBuilder()
                for (index in receivers.indices) {
                    builder.append(receivers[index].realName)
                    if (index != receivers.size - 1) {
                        builder.append(",")
                    }
                }
                return builder.toString()
            }
            return ""
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
