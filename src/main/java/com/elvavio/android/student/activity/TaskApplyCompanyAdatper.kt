/*
 * Renders each company of a task application list as either a collapsed row or an expanded card.
 * When the adapter-wide status is "未报名", it lets the student pick jobs and assign each one to a
 * numbered choice slot. Collapse and expand clicks flip item.isExpand and redraw that row, so bind
 * inflates a different layout into the item view each time, and reset empties the item view again.
 * selectedApplyArr and maximumChoice are shared by every row: the dialog reads both to build its
 * slot list, confirm appends to the array, deselecting a job removes from it, and after each
 * change the host activity is asked to show the selections.
 */
package com.elvavio.android.student.activity

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.teacher.NumberToChn
import com.jalsatix.android.bindTextView
import com.elvavio.android.base.BaseAdapter
import com.elvavio.android.student.model.CompanyVO
import com.elvavio.android.student.util.onClick
import com.elvavio.android.student.util.setOnSingleItemClickListener

class TaskApplyCompanyAdatper : BaseAdapter<CompanyVO>(R.layout.layout_task_apply_company_item_container) {
    /**
     * Compared in bind against "待审定" and "未报名". Any other value renders only the company details,
     * with no job lists in either layout.
     */
    var status: String = ""

    /**
     * Holds one entry per confirmed job across all companies, recording the job, its company and
     * the slot index chosen in the dialog, so the list spans rows rather than belonging to one.
     */
    var selectedApplyArr: ArrayList<SelectedApply> = arrayListOf()

    /**
     * Serves both as the number of slots offered in the dialog and as the cap on selectedApplyArr.
     * With the default 0, the dialog has no slots and confirm is refused at once, because 0 equals
     * the empty array's size.
     */
    var maximumChoice = 0

    @SuppressLint(value = ["InflateParams"])
    override fun bind(helper: BaseViewHolder, item: CompanyVO) {
        if (item.isExpand) {
            // 展开
            LayoutInflater.from(mContext).inflate(R.layout.layout_task_apply_company_item_expand, helper.itemView as ViewGroup)

            helper.itemView.findViewById<TextView>(R.id.name).text = item.name
            item.address.bindTextView(helper.itemView.findViewById<TextView>(R.id.address))
            item.tel.bindTextView(helper.itemView.findViewById<TextView>(R.id.tel))
            item.contact.bindTextView(helper.itemView.findViewById<TextView>(R.id.contact))
            item.salary.bindTextView(helper.itemView.findViewById<TextView>(R.id.salary))
            item.cooperateDate.bindTextView(helper.itemView.findViewById<TextView>(R.id.cooperateDate))
            item.info.bindTextView(helper.itemView.findViewById<TextView>(R.id.info))
            item.ps.bindTextView(helper.itemView.findViewById<TextView>(R.id.ps))

            helper.itemView.findViewById<LinearLayout>(R.id.collapse).onClick {
                // 收起
                item.isExpand = false
                // adapterPosition is read at click time, not bind time, so the correct row is
                // redrawn even if rows moved after binding.
                notifyItemChanged(helper.adapterPosition)
            }


            when (status) {
                "待审定" -> {
                    // 已选职位列表
                    val filledJobAdapter = TaskApplyCompanyFilledJobAdapter()
                    // 数据绑定
                    if (!item.selectedJobs.isNullOrEmpty()) {
                        // The filled-job list is configured only when selectedJobs has entries.
                        // Otherwise its RecyclerView is left without a layout manager or adapter.
                        helper.itemView.findViewById<RecyclerView>(R.id.filledJobRecyclerView).apply {
                            layoutManager = ChipsLayoutManager.newBuilder(mContext)
                                    .setOrientation(ChipsLayoutManager.HORIZONTAL).build()
                        }
                        filledJobAdapter.bindToRecyclerView(helper.itemView.findViewById<RecyclerView>(R.id.filledJobRecyclerView))
                        filledJobAdapter.setNewData(item.selectedJobs)
                    }


                    // 其他职位
                    if (!item.jobs.isNullOrEmpty()) {
                        val ohterJobAdapter = TaskApplyCompanyOhterJobAdapter()
                        helper.itemView.findViewById<RecyclerView>(R.id.ohterJobRecyclerView).apply {
                            layoutManager = ChipsLayoutManager.newBuilder(mContext)
                                    .setOrientation(ChipsLayoutManager.HORIZONTAL).build()
                        }
                        ohterJobAdapter.bindToRecyclerView(helper.itemView.findViewById<RecyclerView>(R.id.ohterJobRecyclerView))
                        ohterJobAdapter.setNewData(item.jobs)

                    }
                }
                "未报名" -> {
                    val jobAdapter = TaskApplyCompanyJobApplyAdapter()
                    helper.itemView.findViewById<RecyclerView>(R.id.ohterJobRecyclerView).apply {
                        layoutManager = ChipsLayoutManager.newBuilder(mContext)
                            .setOrientation(ChipsLayoutManager.HORIZONTAL).build()
                    }
                    jobAdapter.bindToRecyclerView(helper.itemView.findViewById<RecyclerView>(R.id.ohterJobRecyclerView))
                    jobAdapter.setNewData(item.jobs)


                    // 职位点击选择
                    jobAdapter.setOnSingleItemClickListener { _, _, position ->
                        val job = jobAdapter.getItem(position)
                        job?.let {
                            job.isSelect = !job.isSelect
                        }
                        // 刷新
                        jobAdapter.notifyItemChanged(position + jobAdapter.headerLayoutCount)


                        // 选中弹窗
                        if (job!!.isSelect) {
                            val view = LayoutInflater.from(mContext).inflate(R.layout.layout_task_apply_dialog, null)
                            // The dialog is not cancelable, so it closes only through the close
                            // button, which reverts the selection, or through a successful
                            // confirm.
                            val teamDialog = AlertDialog.Builder(mContext)
                                    .setView(view)
                                    .setCancelable(false)
                                    .show()
                            // 关闭按钮
                            view.findViewById<ImageView>(R.id.closeBtn).onClick {
                                teamDialog.dismiss()
                                job.isSelect = false
                                // 刷新
                                jobAdapter.notifyItemChanged(position + jobAdapter.headerLayoutCount)
                            }

                            val applyJobAdapter = ApplyJobAdapter()

                            view.findViewById<TextView>(R.id.confirmBtn).onClick {

                                // When the cap is reached, the dialog stays open and the job keeps
                                // isSelect true. The student has to press close to undo it.
                                if (selectedApplyArr.size == maximumChoice) {
                                    ToastUtils.showShort("最多只能填报${maximumChoice}个志愿")
                                    return@onClick
                                }

                                // 选中的志愿序号
                                val selectedApplyIndex = applyJobAdapter.data.indexOfFirst { applyDialogItem ->
                                    applyDialogItem.isSelected
                                }

                                // On confirm, the job's isSelect stays true, so a later click on
                                // that job goes to the removal branch below.
                                selectedApplyArr.add(SelectedApply(job, item, selectedApplyIndex))
                                teamDialog.dismiss()


                                (helper.itemView.context as? StudentTaskApplyActivity)?.showSelectedApply()
                            }

                            view.findViewById<RecyclerView>(R.id.applyRecyclerView).apply {
                                layoutManager = ChipsLayoutManager.newBuilder(mContext)
                                    .setOrientation(ChipsLayoutManager.HORIZONTAL).build()
                            }
                            applyJobAdapter.bindToRecyclerView(view.findViewById<RecyclerView>(R.id.applyRecyclerView))
                            applyJobAdapter.setNewData(getApplyData())

                            // 点击
                            applyJobAdapter.setOnItemClickListener { _, _, applyJobAdapterPosition ->
                                val applyDialogItem = applyJobAdapter.getItem(applyJobAdapterPosition)!!
                                if (applyDialogItem.isSelected) {
                                    return@setOnItemClickListener
                                }
                                // 全部取消
                                applyJobAdapter.data.forEach { item ->
                                    item.isSelected = false
                                }
                                // 选中
                                applyDialogItem.isSelected = true
                                // 刷新
                                applyJobAdapter.notifyDataSetChanged()

                            }
                        } else {
                            // Matching is by job id only, so a job already confirmed from this
                            // company is found regardless of which slot it holds. A job that was
                            // closed without confirming has no entry, and nothing changes.
                            val index = selectedApplyArr.indexOfFirst { selectedApply ->
                                selectedApply.jobVO.id == job.id
                            }
                            if (index == -1) {
                                return@setOnSingleItemClickListener
                            }
                            selectedApplyArr.removeAt(index)
                            (helper.itemView.context as? StudentTaskApplyActivity)?.showSelectedApply()
                        }
                    }
                }
            }
        } else {
            // 收起
            LayoutInflater.from(mContext).inflate(R.layout.layout_task_apply_company_item_collapse, helper.itemView as ViewGroup)
            helper.itemView.findViewById<TextView>(R.id.companyName).text = item.name
            helper.itemView.findViewById<TextView>(R.id.companyAddress).text = item.address
            helper.itemView.findViewById<LinearLayout>(R.id.expand).onClick {
                // 展开
                item.isExpand = true
                notifyItemChanged(helper.adapterPosition)
            }

            // The collapsed row shows the selected-job chips only for "待审定". For other statuses it
            // shows just the name and address.
            when (status) {
                "待审定" -> {
                    // 已选职位列表
                    helper.itemView.findViewById<RecyclerView>(R.id.collapaseRecylcerView).apply {
                        layoutManager = ChipsLayoutManager.newBuilder(mContext)
                                .setOrientation(ChipsLayoutManager.HORIZONTAL).build()

                    }
                    val jobFilledAdapter = TaskApplyCompanyFilledJobAdapter()
                    jobFilledAdapter.bindToRecyclerView(helper.itemView.findViewById<RecyclerView>(R.id.collapaseRecylcerView))
                    jobFilledAdapter.setNewData(item.selectedJobs)
                }
            }
        }
    }

    /**
     * Empties the item view so that the next bind can inflate the expanded or collapsed layout
     * without stacking it on top of the previous one.
     */
    override fun reset(helper: BaseViewHolder, item: CompanyVO) {
        (helper.itemView as ViewGroup).removeAllViews()
    }

    /**
     * Builds the slot list for the dialog. For example, with maximumChoice 3 and saved entries at
     * index 0 and 2, it makes three labeled slots, disables the first and third, and preselects
     * the second. If no slot is left enabled, nothing is preselected.
     */
    private fun getApplyData(): ArrayList<TaskApplyDialogItem> {
        val list = arrayListOf<TaskApplyDialogItem>()
        repeat(maximumChoice) {
            // Labels run from 1 to maximumChoice, converted by NumberToChn, while the list indices
            // used by selectedApplyArr start at 0.
            list += TaskApplyDialogItem("志愿${NumberToChn.numberToChn(it + 1)}")
        }
        // 设置禁用
        selectedApplyArr.forEach {
            // Each saved index marks a slot as taken, so two confirmed jobs do not share a slot
            // through the default preselection.
            list[it.index].isEnabled = false
        }
        // 第一个可用的默认选中
        list.find { applyDialogItem ->
            applyDialogItem.isEnabled
        }?.apply {
            isSelected = true
        }

        return list
    }
}
