/*
 * Shows the teacher's sent mail as a paged list and puts newly sent mail on top. onViewCreated
 * wires a RecyclerView, a SendBoxAdapter and a PageHelper, which asks listSendBox for pages of 48.
 * A SendBox event from EventBus, received on the main thread, inserts its mail at position 0 and
 * scrolls there. The fragment registers on the bus in onCreate and unregisters in onDestroy, so an
 * event that arrives before the view exists finds no adapter and is dropped.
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
import java.io.Serializable

/**
 * The sent-mail tab of MessageActivity; mail sent from NewMessageActivity arrives as a SendBox
 * event and is put on top.
 */
class SendBoxFragment : Fragment() {
    private var pageUtil: PageHelper<Mail>? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: SendBoxAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Reuses the inbox layout, which must hold the recyclerView and refreshLayout ids, or the
        // !! calls in onViewCreated throw.
        return inflater.inflate(R.layout.fragment_inbox, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(R.id.recyclerView)
        recyclerView!!.layoutManager = LinearLayoutManager(context)
        val refreshLayout: SmartRefreshLayout = view.findViewById(R.id.refreshLayout)
        adapter = SendBoxAdapter(R.layout.layout_message_item)
        adapter!!.setOnItemClickListener { adapter, _, position ->
            val bundle = Bundle()
            // The clicked Mail goes to MessageDetailActivity as a Serializable extra under the key
            // "mail".
            bundle.putSerializable("mail", adapter.getItem(position) as Serializable?)
            ActivityUtils.startActivity(bundle, MessageDetailActivity::class.java)
        }
        pageUtil = PageHelper(object : PageHelper.OnLoadListener<Mail> {
            override fun onLoad(refresh: Boolean, resultCallback: ResultCallback<List<Mail>>) {
                // The page number is read back from the helper that owns this listener, so each
                // load follows the helper's paging; every page asks for 48 mails.
                Si.getService().listSendBox(pageUtil!!.pageNo, 48).enqueue(resultCallback)
            }
        }, refreshLayout, recyclerView!!, adapter!!)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSend(event: SendBox) {
        adapter?.addData(0, event.mail)
        recyclerView?.layoutManager?.scrollToPosition(0)
    }

    inner class SendBoxAdapter(layoutResId: Int) : BaseQuickAdapter<Mail, BaseViewHolder>(layoutResId) {
        override fun convert(helper: BaseViewHolder, item: Mail) {
            // Receivers' real names are joined by commas, with a null name as empty text: names A
            // and null give "A,", and null receivers give an empty line.
            helper.setText(R.id.name, item.receivers?.joinToString(",") { it.realName ?: "" } ?: "")
                    .setText(R.id.title, item.title)
                    .setText(R.id.content, item.content)
                    .setText(R.id.time, if (item.createTime != null) TimeUtil.getTimeString(item.createTime!!) else "")
            // With this adapter's setGone, the attachment icon shows only when resPath has
            // non-blank text; null or "  " hides it.
            helper.setGone(R.id.attach, !StringUtils.isTrimEmpty(item.resPath))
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
