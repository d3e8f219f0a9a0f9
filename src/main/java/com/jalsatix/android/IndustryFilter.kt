/*
 * Shows a popup list of industries that opens with a -1 entry already selected, and reports the
 * user's pick through EventBus. On creation it fetches the industry list, appends it after that
 * entry and gives the list to the adapter. Tapping a row moves the selected flag to that row,
 * posts an IndustryFilterEvent tagged with this popup's type, and dismisses the popup.
 */
package com.jalsatix.android

import android.app.Activity
import android.view.View
import android.view.animation.Animation
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lantabex.android.xiyou.R
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.student.model.Industry
import com.elvavio.android.student.util.setOnSingleItemClickListener

import org.greenrobot.eventbus.EventBus

import razerdp.basepopup.BasePopupWindow

class IndustryFilter(context: Activity, val type: Int = 1) : BasePopupWindow(context) {
    var adapter: IndustryAdapter? = null
    /**
     * Starts with the -1 entry selected. Fetched industries are appended behind it, so it stays at
     * index 0.
     */
    val data: ArrayList<Industry> = arrayListOf(
        Industry(-1, "不限", true, null)
    )

    /**
     * Tracks the row whose selected flag is set, so the next tap can clear it.
     */
    private var lastSelectItem: Industry? = data[0]

    override fun getClickToDismissView(): View {
        return popupWindowView
    }

    override fun initAnimaView(): View {
        return findViewById(com.luck.picture.lib.R.id.recyclerView)
    }

    override fun onCreatePopupView(): View {
        val view = createPopupById(R.layout.layout_industry_filter)
        view.findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(context)
        adapter = IndustryAdapter()
        adapter?.bindToRecyclerView(view.findViewById(R.id.recyclerView))
        Si.service.listIndustry().enqueue(object : ResultCallback<List<Industry>>() {
            override fun onFailure(code: Int, msg: String) {
                ToastUtils.showShort(msg)
            }

            override fun onResponse(result: Result<List<Industry>>) {
                data.addAll(result.data!!)
                adapter?.setNewData(data)
            }
        })
        // Tapping the row that is already selected returns early: no event is posted and the popup
        // stays open.
        adapter?.setOnSingleItemClickListener { _, _, position ->
            val item = adapter?.getItem(position)
            if (lastSelectItem == item) {
                return@setOnSingleItemClickListener
            }
            lastSelectItem?.selected = false
            item?.selected = true
            lastSelectItem = item
            // The whole list is redrawn because both the old row and the new row changed.
            adapter?.notifyDataSetChanged()
            // The event carries the item and this filter's type.
            EventBus.getDefault().post(IndustryFilterEvent(item, type = type))
            dismiss()
        }
        return view
    }

    override fun initShowAnimation(): Animation? {
        return null
    }

    class IndustryAdapter : BaseQuickAdapter<Industry, BaseViewHolder>(
        R.layout.layout_filter_career_item
    ) {
        override fun convert(helper: BaseViewHolder, item: Industry) {
            helper.itemView.findViewById<TextView>(R.id.name).text = item.name
            // The row's selected state comes from the Industry flag, so the layout can style the
            // chosen row.
            helper.itemView.setSelected(item.selected)
        }
    }
}
