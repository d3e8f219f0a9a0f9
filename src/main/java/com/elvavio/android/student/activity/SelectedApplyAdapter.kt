/*
 * Shows each selected job as a numbered preference row with its company name, job name and a
 * delete button. Deleting removes the entry from this adapter's data. When the row's context is a
 * StudentTaskApplyActivity, that activity then clears the job's isSelect flag in its company list
 * and refreshes that list.
 */
package com.elvavio.android.student.activity

import android.annotation.SuppressLint
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseViewHolder
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.teacher.NumberToChn
import com.elvavio.android.base.BaseAdapter
import com.elvavio.android.student.util.onClick

@SuppressLint("SetTextI18n")
class SelectedApplyAdapter : BaseAdapter<SelectedApply>(R.layout.layout_task_apply_selected_item) {
    override fun bind(helper: BaseViewHolder, item: SelectedApply) {
        helper.itemView.findViewById<TextView>(R.id.selectedCompanyName).text = item.companyVO.name
        helper.itemView.findViewById<TextView>(R.id.selectedJobName).text = item.jobVO.name
        // The label number is index + 1 passed through NumberToChn, so an item with index 0 is
        // labeled as preference 1.
        helper.itemView.findViewById<TextView>(R.id.selectedApplyName).text = "第" + NumberToChn.numberToChn(item.index + 1) + "志愿"
        helper.itemView.findViewById<ImageView>(R.id.delSelected).onClick {
            data.remove(item)

            // Unselect the matching job in the company list, then refresh it
            (helper.itemView.context as? StudentTaskApplyActivity).apply {
                // showSelectedApply is called before the lookup. The company is then found by
                // name, and the job within it by id; with duplicate names, the first match wins.
                this?.also {
                    it.showSelectedApply()
                }?.adapter?.data?.find {
                    it.name == item.companyVO.name
                }?.jobs?.find {
                    it.id == item.jobVO.id
                }?.isSelect = false
            }?.adapter?.notifyDataSetChanged()
        }
    }
}
