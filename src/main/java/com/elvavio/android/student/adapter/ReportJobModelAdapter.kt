/*
 * Lists report job options with one or two labels and marks the selected option with an image. The
 * caller assigns selectedItem and has to refresh the adapter for the mark to move.
 */
package com.elvavio.android.student.adapter

import android.view.View
import com.chad.library.adapter.base.BaseViewHolder
import com.lantabex.android.xiyou.R
import com.elvavio.android.base.BaseAdapter
import com.elvavio.android.student.model.IReportJobModel
import kotlinx.android.synthetic.main.layout_job_category_list_item.view.*

class ReportJobModelAdapter: BaseAdapter<IReportJobModel>(R.layout.layout_job_category_list_item) {
    // The selection is matched by comparing getLabel1 text, not object identity, so every item
    // with an equal first label shows as selected. Null means nothing is marked.
    var selectedItem:IReportJobModel?=null
    override fun bind(helper: BaseViewHolder, item: IReportJobModel) {
        with(helper.itemView){
            label1Txt.text = item.getLabel1()
            // A null or empty second label hides its view. Otherwise the label is set and the view
            // made visible again, because the row may be recycled from a hidden one.
            if(item.getLabel2().isNullOrEmpty()){
                label2Txt.visibility = View.GONE
            }else{
                label2Txt.text = item.getLabel2()
                label2Txt.visibility = View.VISIBLE
            }
            if(selectedItem?.getLabel1() == item.getLabel1()){
                selectedImg.visibility = View.VISIBLE
            }else{
                selectedImg.visibility = View.GONE
            }
        }
    }
}
