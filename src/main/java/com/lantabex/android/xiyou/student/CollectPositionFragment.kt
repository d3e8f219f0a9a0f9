/*
 * Shows a paged list of collected positions and lets the user remove one collection or all of
 * them. onViewCreated builds a PositionAdapter bound to the recycler view, then a StudentPageUtil
 * whose listener requests each page through listCollectJob, using the util's own pageNo and a page
 * size of 48. PositionAdapter.convert fills a row from a Position: the swipe surface opens the
 * detail screen and the bottom wrapper removes that one collection. clear removes every collection
 * at once. Both removal paths change the adapter's data only after a successful response, and they
 * show the empty layout once nothing is left.
 */
package com.lantabex.android.xiyou.student

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.teacher.TimeUtil
import com.lantabex.android.xiyou.teacher.UrlUtil
import com.jalsatix.android.Si
import com.jalsatix.android.bindTextView
import com.jalsatix.android.isTrimEmpty
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.student.util.onClick
import kotlinx.android.synthetic.main.fragment_collect_position.*
import kotlinx.android.synthetic.main.layout_collect_position_item.view.*
import org.greenrobot.eventbus.EventBus
import java.text.DecimalFormat

class CollectPositionFragment : Fragment() {

    /**
     * Assigned in onViewCreated, and isEmpty and clear both read it, so calling either before the
     * view exists throws UninitializedPropertyAccessException.
     */
    lateinit var adapter: PositionAdapter

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_collect_position, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = PositionAdapter(activity)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        adapter.bindToRecyclerView(recyclerView)

        // The listener reads pageUtil with !!, so any load it serves needs pageUtil already
        // assigned. The refresh flag is not read, so the page number alone decides which page is
        // fetched.
        pageUtil = StudentPageUtil(
                object : StudentPageUtil.OnLoadListener<Position> {
                    override fun onLoad(refresh: Boolean, resultCallback: ResultCallback<List<Position>>) {
                        Si.service.listCollectJob(pageUtil!!.pageNo, 48).enqueue(resultCallback)
                    }
                },
                refreshLayout,
                recyclerView,
                adapter
        )
    }

    /**
     * Stays null until onViewCreated runs.
     */
    var pageUtil: StudentPageUtil<Position>? = null

    /**
     * Counts only the rows loaded into the adapter so far, not what the server holds.
     */
    fun isEmpty(): Boolean {
        return adapter.data.isEmpty()
    }

    fun clear() {
        // Unlike the per-row removal, this passes no job id and 2 instead of 1. The local list is
        // emptied only in onResponse, so on failure the rows stay and the server message is shown.
        Si.service.delCollect(null, "JOB", 2).enqueue(object : ResultCallback<Any>() {
            override fun onResponse(result: Result<Any>) {
                ToastUtils.showShort("取消成功")
                adapter.data.clear()
                adapter.notifyDataSetChanged()
                adapter.setEmptyView(R.layout.layout_empty_student)
                // view is null once the fragment's view is destroyed, and then the RefreshClear
                // event is skipped. Otherwise it is queued to run later on the UI thread.
                view?.post {
                    EventBus.getDefault().post(RefreshClear())
                }
            }

            override fun onFailure(code: Int, msg: String) {
                ToastUtils.showShort(msg)
            }
        })
    }

    /**
     * activity may be null, and it is handed to PositionDetailActivity.start unchanged.
     */
    class PositionAdapter(val activity: Activity?) : BaseQuickAdapter<Position, BaseViewHolder>(R.layout.layout_collect_position_item) {
        @SuppressLint("SetTextI18n")
        override fun convert(helper: BaseViewHolder, item: Position) = helper.run {
            EventBus.getDefault().post(RefreshClear())
            // Click listeners are set again on every bind, so each one captures the item currently
            // shown in this row.
            itemView.swipe_layout.surfaceView.onClick {
                PositionDetailActivity.start(activity, item)
            }
            itemView.swipe_layout.findViewById<LinearLayout>(R.id.bottom_wrapper).onClick {
                Si.service.delCollect(item.jobId, "JOB", 1).enqueue(object : ResultCallback<Any>() {
                    override fun onResponse(result: Result<Any>) {
                        ToastUtils.showShort("取消成功")
                        // The item's index is looked up when the response arrives, so it tracks the
                        // item's current place even if the row was rebound or detached meanwhile.
                        val pos = data.indexOf(item)
                        if (pos >= 0) remove(pos)
                        // The empty layout is set only when the last row is gone, and the check
                        // runs later from the row view's queue.
                        itemView.post {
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
            item.distName.bindTextView(itemView.city)
            // A null icon becomes an empty string before the URL is built. The placeholder shows
            // while the image loads, and circleCrop crops the avatar to a circle.
            Glide.with(itemView.context)
                    .load(UrlUtil.getImageUrl(item.icon ?: ""))
                    .apply(RequestOptions().placeholder(R.drawable.ic_avatar).circleCrop())
                    .transition(DrawableTransitionOptions().crossFade())
                    .into(itemView.avatar)
            item.jobName.bindTextView(itemView.title)
            itemView.salary.text = getSalary(item)
            // Any value other than 1 or 2 leaves can_regular blank.
            when (item.jobRegularChoose) {
                1 -> itemView.can_regular.text = "提供转正"
                2 -> itemView.can_regular.text = "不提供转正"
                else -> itemView.can_regular.text = ""
            }
            itemView.education.text = getEducation(item.educationClaim)
            itemView.period.text = getPeriod(item)
            // Tag views are hidden first, so a recycled row never keeps tags from an earlier item.
            itemView.tag_1.isGone = true
            itemView.tag_2.isGone = true
            itemView.tag_3.isGone = true
            if (!isTrimEmpty(item.jobMarks)) {
                // Only the first three comma-separated marks are shown
                item.jobMarks.split(",").forEachIndexed { i, tag ->
                    val tv = when (i) {
                        // For marks "A,B,C,D", indices 0 to 2 fill tag_1 to tag_3. Index 3 maps to
                        // null, so the safe calls drop D. A single mark "A" shows only tag_1.
                        0 -> itemView.tag_1
                        1 -> itemView.tag_2
                        2 -> itemView.tag_3
                        else -> null
                    }
                    tv?.text = tag
                    tv?.isVisible = true
                }
            }
            // The short name is preferred. The full name is used when isTrimEmpty reports the
            // short name empty.
            val bizName = if (isTrimEmpty(item.bizShortname)) {
                item.bizName
            } else {
                item.bizShortname
            }
            bizName.bindTextView(itemView.company)
            itemView.time.text = TimeUtil.getTimeString(item.createTime.toString())
            item.creatorName.bindTextView(itemView.name_and_position)
            // When creatorJobName is non-null, it replaces the plain name set just above: creator
            // "A" with job "B" shows "A · B".
            item.creatorJobName?.also {
                itemView.name_and_position.text = "${item.creatorName} · $it"
            }
            itemView.avatar.onClick {
                JobPublisherActivity.start(item.creatorId)
            }
            if (item.enableStatus == 4 || item.examineStatus == 2 || item.enableStatus == -1) {

            } else {
                when (item.examineStatus) {
                    -1 -> {
                    }
                }
            }
            // Status is hidden and salary shown first, so a recycled row starts clean. The two
            // checks below can both match, and then the later text wins: enableStatus 4 with
            // examineStatus -1 ends as "已失效", with salary hidden.
            itemView.status.isGone = true
            itemView.salary.isVisible = true
            if (item.enableStatus == 4 || item.examineStatus == 2) {
                itemView.status.text = "已停招"
                itemView.status.isVisible = true
                itemView.salary.isGone = true
            }
            if (item.enableStatus == -1 || item.examineStatus == -1) {
                itemView.status.text = "已失效"
                itemView.status.isVisible = true
                itemView.salary.isGone = true
            }
        }

        companion object {
            fun getPeriod(item: Position): CharSequence? {
                // A monthCount of 0 gives "长期" and 6 gives "6个月". Any other value, negative ones
                // included, is printed as it is.
                if (item.monthCount == 0) {
                    return "长期"
                }
                return "${item.monthCount}个月"
            }

            fun getSalary(item: Position): CharSequence? {
                val unit = when (item.jobSalaryUnit) {
                    1 -> "小时"
                    2 -> "天"
                    3 -> "月"
                    else -> ""
                }
                // The "#.##" pattern keeps at most two decimals and drops trailing zeros, so min
                // 15.0, max 20.5 and unit 1 give "15~20.5元 / 小时". An unknown unit leaves the text
                // ending in "元 / ".
                return "${DecimalFormat("#.##").format(item.jobMinSalary)}~${DecimalFormat("#.##").format(item.jobMaxSalary)}元 / $unit"
            }
        }
    }

}
