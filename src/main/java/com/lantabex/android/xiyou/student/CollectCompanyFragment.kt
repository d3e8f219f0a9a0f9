/*
 * Shows the user's collected companies in a paged, pull-to-refresh list and lets them remove one
 * entry or all of them. onViewCreated binds the adapter to the RecyclerView and passes the
 * adapter, the refresh layout and a load listener to StudentPageUtil; the listener asks
 * Si.service.listCollectCompany for the page that pageUtil currently reports.
 * CompanyAdapter.convert fills each row and wires a tap to open the company and a swipe-revealed
 * button to delete it. clear() and the per-row delete both call delCollect and, only on success,
 * change the adapter's data and show the empty layout once no rows remain.
 */
package com.lantabex.android.xiyou.student

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.daimajia.swipe.SwipeLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.teacher.Company
import com.lantabex.android.xiyou.teacher.UrlUtil
import com.jalsatix.android.Si
import com.jalsatix.android.bindTextView
import com.jalsatix.android.isTrimEmpty
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.student.util.onClick
import org.greenrobot.eventbus.EventBus

class CollectCompanyFragment : Fragment() {

    /**
     * Assigned in onViewCreated; stays null until then, and the load listener reads pageNo from it
     * each time it is called.
     */
    var pageUtil: StudentPageUtil<Company>? = null
    /**
     * Created with the fragment, so isEmpty and clear can use it before the view exists.
     */
    val adapter = CompanyAdapter()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_collect_company, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(activity)
        // bindToRecyclerView attaches the adapter, which lets setEmptyView take a layout id later
        // in clear and in the row delete.
        adapter.bindToRecyclerView(requireView().findViewById(R.id.recyclerView))
        pageUtil = StudentPageUtil(
            object : StudentPageUtil.OnLoadListener<Company> {
                override fun onLoad(
                    refresh: Boolean,
                    resultCallback: ResultCallback<List<Company>>
                ) {
                    // The page number is read when the request is made, so each load fetches
                    // whichever page StudentPageUtil has set by then.
                    Si.service.listCollectCompany(pageUtil!!.pageNo, 48)
                        .enqueue(resultCallback)
                }

            },
            requireView().findViewById<View>(R.id.refreshLayout) as SmartRefreshLayout,
            requireView().findViewById(R.id.recyclerView),
            adapter
        )

    }

    /**
     * Reports only rows already loaded, so it returns true before the first page arrives.
     */
    fun isEmpty(): Boolean {
        return adapter.data.isEmpty()
    }

    fun clear() {
        // Passes no company id, unlike the per-row delete, which passes item.bizId.
        Si.service.delCollect(null, "COMPANY", 2)
            .enqueue(object : ResultCallback<Any>() {
                override fun onResponse(result: Result<Any>) {
                    ToastUtils.showShort("取消成功")
                    // The local list is cleared only after the server accepts the request; on
                    // failure the rows stay and only the message is shown.
                    adapter.data.clear()
                    adapter.notifyDataSetChanged()
                    adapter.setEmptyView(R.layout.layout_empty_student)
                    // view is null once the fragment's view is destroyed, in which case no
                    // RefreshClear event is posted.
                    view?.post {
                        EventBus.getDefault().post(RefreshClear())
                    }
                }

                override fun onFailure(code: Int, msg: String) {
                    ToastUtils.showShort(msg)
                }
            })
    }

    class CompanyAdapter : BaseQuickAdapter<Company, BaseViewHolder>(
        R.layout.layout_collect_company_item
    ) {

        /**
         * Rows are recycled, so every branch below must set visibility explicitly, or a row could
         * keep the state of the company it showed before.
         */
        override fun convert(helper: BaseViewHolder, item: Company) {
            EventBus.getDefault().post(RefreshClear())
            // Both views start hidden; later branches show them only for companies without jobs or
            // with status 0 or -1.
            helper.itemView.findViewById<LinearLayout>(R.id.no_job).visibility=View.GONE
            helper.itemView.findViewById<LinearLayout>(R.id.company_status).visibility=View.GONE
            helper.itemView.findViewById<SwipeLayout>(R.id.swipe_layout)
                .surfaceView.onClick {
                    CompanyDetailActivity.start(item.bizId)
                }
            helper.itemView.findViewById<SwipeLayout>(R.id.swipe_layout)
                .findViewById<LinearLayout>(R.id.bottom_wrapper)
                .onClick {
                    Si.service.delCollect(
                        item.bizId,
                        "COMPANY",
                        1
                    ).enqueue(object : ResultCallback<Any>() {
                        override fun onResponse(result: Result<Any>) {
                            ToastUtils.showShort("取消成功")
                            // The item's position is looked up when the response arrives, so it
                            // reflects rows removed or holders recycled while the request was pending.
                            val pos = data.indexOf(item)
                            if (pos >= 0) {
                                this@CompanyAdapter.remove(pos)
                            }
                            // The empty check is posted to run after remove has updated the list,
                            // so the empty layout appears when the last row is deleted.
                            helper.itemView.post {
                                if (data.isEmpty()) {
                                    setEmptyView(R.layout.layout_empty_student)
                                }
                            }
                        }

                        override fun onFailure(code: Int, msg: String) {
                            ToastUtils.showShort(msg)
                        }
                    })
                }
            Glide.with(helper.itemView.context)
                .load(UrlUtil.getImageUrl(item.bizLogoUrl))
                .apply(
                    RequestOptions().placeholder(R.drawable.ic_avatar)
                        .circleCrop()
                )
                .transition(DrawableTransitionOptions().crossFade())
                .into(helper.itemView.findViewById<ImageView>(R.id.avatar))
            item.bizShortname
                .bindTextView(helper.itemView.findViewById<TextView>(R.id.name))
            item.bizIndustryName
                .bindTextView(helper.itemView.findViewById<TextView>(R.id.type))
            item.scaleRange
                .bindTextView(helper.itemView.findViewById<TextView>(R.id.scale))
            if (item.bizIndustryName.isTrimEmpty()) {
                //行业为空
                helper.itemView.findViewById<LinearLayout>(R.id.type_and_scale)
                    .visibility = View.VISIBLE
            } else {
                //行业非空
                helper.itemView.findViewById<LinearLayout>(R.id.type_and_scale)
                    .visibility = View.VISIBLE
            }
            // A company without a hot job name, or with jobCount null or 0, gets the no-jobs row;
            // for example, jobCount 0 with name "Engineer" still hides job_container.
            if (item.hotJobName.isTrimEmpty() || item.jobCount == null || item.jobCount==0L) {
                //无在线职位
                helper.itemView.findViewById<LinearLayout>(R.id.job_container)
                    .visibility=View.GONE
                helper.itemView.findViewById<LinearLayout>(R.id.no_job)
                    .visibility = View.VISIBLE
            } else {
                helper.itemView.findViewById<LinearLayout>(R.id.job_container)
                    .visibility=View.VISIBLE
                item.hotJobName
                    .bindTextView(helper.itemView.findViewById<TextView>(R.id.job))
                item.jobCount.toString()
                    .bindTextView(helper.itemView.findViewById<TextView>(R.id.job_num))
                helper.itemView.findViewById<LinearLayout>(R.id.no_job)
                    .visibility = View.GONE
            }
            // Status 0 or -1 overrides the job section just set above, hiding both job_container
            // and no_job; any other status keeps that result.
            if (item.status == 0) {
                helper.itemView.findViewById<LinearLayout>(R.id.job_container)
                    .visibility=View.GONE
                helper.itemView.findViewById<LinearLayout>(R.id.company_status)
                    .visibility = View.VISIBLE
                helper.itemView.findViewById<TextView>(R.id.status)
                    .text = "已停用"
                helper.itemView.findViewById<LinearLayout>(R.id.no_job)
                    .visibility = View.GONE
            } else if (item.status == -1) {
                helper.itemView.findViewById<LinearLayout>(R.id.job_container)
                    .visibility=View.GONE
                helper.itemView.findViewById<LinearLayout>(R.id.company_status)
                    .visibility = View.VISIBLE
                helper.itemView.findViewById<TextView>(R.id.status)
                    .text = "已失效"
                helper.itemView.findViewById<LinearLayout>(R.id.no_job)
                    .visibility = View.GONE
            }
        }
    }
}
