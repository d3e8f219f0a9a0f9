/*
 * Lists the per-student results of one inspection in a paged, pull-to-refresh list and marks each
 * one as normal, abnormal or not signed in. onCreate reads the Inspection extra, builds the
 * adapter and hands it to PageHelper, whose load callback asks for 48 results per page at the
 * helper's current page number. The adapter is registered on the default EventBus so that a posted
 * InspectionResult redraws its matching row. onDestroy unregisters the adapter.
 */
package com.lantabex.android.xiyou.teacher

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.blankj.utilcode.util.ActivityUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.lantabex.android.xiyou.R
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.PageHelper
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.teacher.util.TeacherActionBarUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class InspectionResultActivity: BaseActivity() {
    private var adapter: InspectionResultAdapter? = null
    /**
     * The load callback reads pageNo through this field, so it must be set before that callback
     * runs.
     */
    internal var pageUtil: PageHelper<InspectionResult>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inspection_result)
        TeacherActionBarUtil.init(this, R.string.inspect_result)

        val obj = intent.getSerializableExtra("inspection")
        if(obj !is Inspection) {
            finish()
            return
        }
        adapter = InspectionResultAdapter(R.layout.layout_inspection_result_item)
        // Must be set before any row is bound, because convert reads its checkStatus with !!.
        adapter!!.inspection = obj

        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(adapter!!)
        }
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        pageUtil = PageHelper(object : PageHelper.OnLoadListener<InspectionResult> {
            override fun onLoad(
                refresh: Boolean,
                resultCallback: ResultCallback<List<InspectionResult>>
            ) {
                Si.service
                    .listInspectionResult(
                        obj.id,
                        pageUtil!!.pageNo,
                        48
                    )
                    .enqueue(resultCallback)
            }
        }, findViewById<SmartRefreshLayout>(R.id.refreshLayout), recyclerView, adapter!!)
    }

    inner class InspectionResultAdapter(layoutResId: Int)
        : BaseAdapter<InspectionResult, BaseViewHolder>(layoutResId) {
        /**
         * Maps each bound result to the holder it was last drawn into, so that onSelect can redraw
         * one row without reloading the list.
         */
        private val maps = HashMap<InspectionResult, BaseViewHolder>()
        var inspection: Inspection? = null

        override fun convert(helper: BaseViewHolder, item: InspectionResult) {
            maps[item] = helper
            // The remind button and the state label are both hidden first because holders are
            // reused; the branches below show at most one of them.
            helper.setText(R.id.name, item.realName)
                .setText(R.id.className, item.nodeTitle)
                .setText(R.id.studentNo, item.sid)
                .setGone(R.id.remind, false)
                .setGone(R.id.state, false)

            helper.getView<View>(R.id.remind).setOnClickListener {
                val bundle = Bundle()
                bundle.putSerializable("result", item)
                ActivityUtils.startActivity(bundle, InspectionResultApproveActivity::class.java)
            }

            // A finished check with neither a status nor an audit status counts as abnormal
            if(inspection!!.checkStatus == 0 || item.auditStatus != null || item.status != null) {
                // Type 1 is judged by status, where -1 is abnormal and 0 is normal. Types 2 and 3
                // are judged by auditStatus, where -1 is abnormal, 1 is normal, and 0 shows the
                // remind button instead of a label. Any other value, including null, reads as not
                // signed in. A type outside 1 to 3 leaves both views hidden. For example, type 2
                // with auditStatus 0 shows only the remind button, which opens
                // InspectionResultApproveActivity with the item under "result".
                if(item.type == 1) {
                    if(item.status != null && item.status!! == -1) {
                        error(helper)
                    } else if(item.status != null && item.status!! == 0) {
                        right(helper)
                    } else {
                        wait(helper)
                    }
                } else if(item.type == 2) {
                    if(item.auditStatus != null && item.auditStatus!! == -1) {
                        error(helper)
                    } else if(item.auditStatus != null && item.auditStatus!! == 1) {
                        right(helper)
                    } else if(item.auditStatus != null && item.auditStatus!! == 0){
                        helper.setGone(R.id.remind, true)
                    } else {
                        wait(helper)
                    }
                } else if(item.type == 3) {
                    if(item.auditStatus != null && item.auditStatus!! == -1) {
                        error(helper)
                    } else if(item.auditStatus != null && item.auditStatus!! == 1) {
                        right(helper)
                    } else if(item.auditStatus != null && item.auditStatus!! == 0){
                        helper.setGone(R.id.remind, true)
                    } else {
                        wait(helper)
                    }
                }

            } else {
                error(helper)
            }

            // The avatar is loaded from UrlUtil.getImageUrl(item.icon), cropped to a circle, with
            // a placeholder shown until it arrives.
            Glide
                .with(this@InspectionResultActivity)
                .load(UrlUtil.getImageUrl(item.icon))
                .apply(RequestOptions().placeholder(R.drawable.ic_avatar).circleCrop())
                .transition(DrawableTransitionOptions().crossFade())
                .into(helper.getView<ImageView>(R.id.avatar))
        }

        /**
         * wait, right and error each show the state label; they differ only in its text and color
         * resource.
         */
        private fun wait(helper: BaseViewHolder) {
            helper.setGone(R.id.state, true)
                .setText(R.id.state, "未签到")
                .setTextColor(R.id.state, helper.itemView.resources.getColor(R.color.text_light))
        }

        private fun right(helper: BaseViewHolder) {
            helper.setGone(R.id.state, true)
                .setText(R.id.state, "正常")
                .setTextColor(R.id.state, helper.itemView.resources.getColor(R.color.right))
        }

        private fun error(helper: BaseViewHolder) {
            helper.setGone(R.id.state, true)
                .setText(R.id.state, "异常")
                .setTextColor(R.id.state, helper.itemView.resources.getColor(R.color.error))
        }

        /**
         * Runs on the main thread for each InspectionResult posted to the default EventBus. It
         * looks up the holder stored under the posted object itself, so it relies on how
         * InspectionResult defines equality. It then copies auditStatus onto each stored result
         * with the same id and rebinds that result into the holder.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onSelect(result: InspectionResult) {
            val holder = maps[result]
            for(r in maps.keys) {
                if(result.id == r.id) {
                    r.auditStatus = result.auditStatus
                    convert(holder!!, r)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        if(EventBus.getDefault().isRegistered(adapter)) {
            EventBus.getDefault().unregister(adapter)
        }
    }
}
