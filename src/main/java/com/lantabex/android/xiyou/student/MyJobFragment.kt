/*
 * Shows a paged list of the student's job applications, narrowed by an optional status stored in
 * the fragment arguments. onViewCreated builds the adapter, binds it to recyclerView, and hands
 * both to a StudentPageUtil whose load listener asks listMyJob for page pageNo with 48 rows per
 * page. Tapping a row passes that Position to JobAppliedActivity.start. PositionAdapter rebuilds
 * each recycled row: it hides every badge, tag and status label first, then shows only those that
 * match the item.
 */
package com.lantabex.android.xiyou.student

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.teacher.TimeUtil
import com.jalsatix.android.Si
import com.jalsatix.android.bindTextView
import com.jalsatix.android.isTrimEmpty
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.student.util.setOnSingleItemClickListener
import kotlinx.android.synthetic.main.fragment_my_position.*
import kotlinx.android.synthetic.main.layout_position_apply_item.view.*
import org.jetbrains.anko.bundleOf
import java.text.DecimalFormat

class MyJobFragment : Fragment() {

    private var adapter: PositionAdapter? = null
    private var pageUtil: StudentPageUtil<Position>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_my_position, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = PositionAdapter()
        recyclerView.layoutManager = LinearLayoutManager(activity)
        adapter?.bindToRecyclerView(recyclerView)
        val onLoadListener = object : StudentPageUtil.OnLoadListener<Position> {
            override fun onLoad(refresh: Boolean, resultCallback: ResultCallback<List<Position>>) {
                // Read again on every load; without getInstance, or with a null status, both the
                // status filter and the flag are sent as null.
                val status = arguments?.get("status") as Int?
                // statuses 2 and 5 are requested through the boolean flag instead of the status filter
                Si.service.listMyJob(pageUtil!!.pageNo, 48, if (status == 2 || status == 5) null else status, if (status == 2 || status == 5) true else null).enqueue(resultCallback)
            }

        }
        pageUtil = StudentPageUtil(onLoadListener, refreshLayout, recyclerView, adapter!!, onDataLoadedListener = object : StudentPageUtil.OnDataLoadedListener<Position> {
            override fun onDataLoaded(data: List<Position>?) {

            }
        })
        // The item comes from the adapter field through getAdapter(), so a later setAdapter call
        // changes which adapter is asked.
        adapter?.setOnSingleItemClickListener { _, _, position ->
            val item = getAdapter()?.getItem(position)
            JobAppliedActivity.start(item)
        }
    }

    companion object {
        /**
         * Stores status under the "status" key that onLoad reads; a null status is stored as-is
         * and means no filter.
         */
        fun getInstance(status: Int?): MyJobFragment {
            val myJobFragment = MyJobFragment()
            myJobFragment.arguments = bundleOf("status" to status)
            return myJobFragment
        }
    }

    class PositionAdapter : BaseQuickAdapter<Position, BaseViewHolder>(R.layout.layout_position_apply_item) {

        companion object {
            /**
             * Unit 1, 2 and 3 map to hour, day and month, and any other value leaves the text
             * after the slash empty. "#.##" keeps up to two decimals and drops trailing zeros, so
             * min 3000.5, max 5000 and unit 3 give "3000.5~5000元 / 月".
             */
            fun getSalary(item: Position): CharSequence? {
                val salaryUnit = when (item.jobSalaryUnit) {
                    1 -> "小时"
                    2 -> "天"
                    3 -> "月"
                    else -> ""
                }
                return "${DecimalFormat("#.##").format(item.jobMinSalary)}~${DecimalFormat("#.##").format(item.jobMaxSalary)}元 / $salaryUnit"
            }

            /**
             * A monthCount of 0 means long-term ("长期"), and 6 gives "6个月".
             */
            fun getPeriod(item: Position): CharSequence? {
                return if (item.monthCount == 0) {
                    "长期"
                } else {
                    "${item.monthCount}个月"
                }
            }
        }

        override fun convert(helper: BaseViewHolder, item: Position) {
            helper.itemView.applied.visibility = View.GONE
            helper.itemView.interview.visibility = View.GONE
            helper.itemView.no_pass.visibility = View.GONE
            helper.itemView.pass.visibility = View.GONE
            helper.itemView.city.bindTextView(item.distName)
            helper.itemView.title.bindTextView(item.jobName)
            helper.itemView.salary.text = getSalary(item)
            // Values other than 1 or 2 clear the text, so a recycled row does not keep the
            // previous item's wording.
            when (item.jobRegularChoose) {
                1 -> helper.itemView.can_regular.text = "提供转正"
                2 -> helper.itemView.can_regular.text = "不提供转正"
                else -> helper.itemView.can_regular.text = ""
            }
            helper.itemView.education.text = getEducation(item.educationClaim)
            helper.itemView.period.text = getPeriod(item)
            helper.itemView.tag_1.visibility = View.GONE
            helper.itemView.tag_2.visibility = View.GONE
            helper.itemView.tag_3.visibility = View.GONE
            if (!item.jobMarks.isTrimEmpty()) {
                // Only the first three comma-separated marks get a tag view; index 3 and beyond
                // map to null and are skipped. Tags are hidden above first, so a recycled row
                // does not keep earlier tags.
                item.jobMarks.split(",").forEachIndexed { index, s ->
                    when (index) {
                        0 -> {
                            helper.itemView.tag_1
                        }
                        1 -> {
                            helper.itemView.tag_2
                        }
                        2 -> {
                            helper.itemView.tag_3
                        }
                        else -> null
                    }?.apply {
                        text = s
                        visibility = View.VISIBLE
                    }
                }
            }
            // createTime is turned into a string before TimeUtil formats it.
            helper.itemView.time.text = TimeUtil.getTimeString(item.createTime.toString())

            // Statuses 2 and 5 share the no_pass badge; any value outside 1 to 5 leaves all four
            // badges hidden.
            when (item.status) {
                1 -> helper.itemView.applied.visibility = View.VISIBLE
                2, 5 -> helper.itemView.no_pass.visibility = View.VISIBLE
                3 -> helper.itemView.interview.visibility = View.VISIBLE
                4 -> helper.itemView.pass.visibility = View.VISIBLE
            }
            // Status is reset to hidden and salary to visible before the checks below, so a
            // recycled row does not keep the previous item's label.
            helper.itemView.status.visibility = View.GONE
            helper.itemView.salary.visibility = View.VISIBLE
            if (item.enableStatus == 4 || item.examineStatus == 2) {
                helper.itemView.status.text = "已停招"
                helper.itemView.status.visibility = View.VISIBLE
                helper.itemView.salary.visibility = View.GONE
            }

            // This check runs after the stopped check, so it wins when both hold: enableStatus 4
            // with examineStatus -1 shows "已失效" and not "已停招".
            if (item.enableStatus == -1 || item.examineStatus == -1) {
                helper.itemView.status.text = "已失效"
                helper.itemView.status.visibility = View.VISIBLE
                helper.itemView.salary.visibility = View.GONE
            }
            // Any nonzero schoolId, negative values included, shows tagTxt.
            if (item.schoolId!=0){
                helper.itemView.tagTxt.visibility = View.VISIBLE
            }else{
                helper.itemView.tagTxt.visibility = View.GONE
            }

        }
    }

    /**
     * Replacing the adapter here does not rebind recyclerView or pageUtil; it only changes what
     * getAdapter returns to the click handler.
     */
    fun setAdapter(adapter: PositionAdapter?) {
        this.adapter = adapter
    }

    fun setPageUtil(pageUtil: StudentPageUtil<Position>?) {
        this.pageUtil = pageUtil
    }

    fun getAdapter(): PositionAdapter? {
        return adapter
    }

    fun getPageUtil(): StudentPageUtil<Position>? {
        return pageUtil
    }


    /**
     * Does nothing until onViewCreated has created pageUtil.
     */
    fun refresh() {
        pageUtil?.refresh()
    }


}
