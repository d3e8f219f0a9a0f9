/*
 * Shows the inbox as a paged, pull-to-refresh list. onViewCreated joins the RecyclerView, a
 * SmartRefreshLayout and InboxAdapter in a PageHelper. The helper's load callback requests
 * listInbox for the helper's current page number and passes the helper's own callback to the
 * request. For each Mail, InboxAdapter binds the sender, title, content, formatted time and an
 * attachment marker. Tapping a row opens MessageDetailActivity with that Mail in the extras.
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
import java.io.Serializable

class InboxFragment : Fragment() {
  /**
   * Stays null until onViewCreated assigns it; onLoad reads it with !! each time a page is
   * requested.
   */
  private var pageUtil: PageHelper<Mail>? = null
  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View {
    return inflater.inflate(R.layout.fragment_inbox, container, false)
  }

  override fun onViewCreated(
    view: View,
    savedInstanceState: Bundle?,
  ) {
    super.onViewCreated(view, savedInstanceState)
    val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
    recyclerView.layoutManager = LinearLayoutManager(getContext())
    val smartRefreshLayout = view.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
    val inboxAdapter = InboxAdapter(R.layout.layout_message_item)
    inboxAdapter.setOnItemClickListener { adapter1, view1, position ->
      val bundle = Bundle()
      // The Mail is passed as a Serializable extra under the key mail.
      bundle.putSerializable("mail", adapter1.getItem(position) as Serializable?)
      ActivityUtils.startActivity(bundle, MessageDetailActivity::class.java)
    }
    pageUtil =
      PageHelper(
        object : PageHelper.OnLoadListener<Mail> {
          override fun onLoad(
            refresh: Boolean,
            resultCallback: ResultCallback<List<Mail>?>,
          ) {
            // The page number is read from the helper on every call; the second argument is fixed
            // at 48.
            Si.service.listInbox(
              pageUtil!!.pageNo,
              48,
            ).enqueue(resultCallback)
          }
        },
        smartRefreshLayout,
        recyclerView,
        inboxAdapter,
      )
  }

  inner class InboxAdapter constructor(layoutResId: Int) :
    BaseQuickAdapter<Mail, BaseViewHolder>(layoutResId) {
    protected override fun convert(
      helper: BaseViewHolder,
      item: Mail,
    ) {
      helper
        .setText(R.id.sender, item.senderName)
        .setText(R.id.title, item.title)
        .setText(R.id.content, item.content)
        .setText(R.id.time, TimeUtil.getTimeString(item.createTime!!))
      // The attach view is shown or hidden depending on whether resPath has non-blank text.
      if (StringUtils.isTrimEmpty(item.resPath)) {
        helper.setGone(R.id.attach, false)
      } else {
        helper.setGone(R.id.attach, true)
      }
    }
  }
}
