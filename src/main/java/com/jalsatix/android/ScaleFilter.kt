/*
 * Shows a single-list company-size filter popup built on BasePopupWindow. IndustryAdapter fills
 * the list later through post. A tap on a different row moves the selected flag from
 * lastSelectItem to that row, redraws the list, posts a ScaleFilterEvent on the default EventBus
 * and dismisses the popup. data and lastSelectItem belong to the popup instance, so the choice
 * remains if the same popup is shown again.
 */
package com.jalsatix.android

import android.app.Activity
import android.view.View
import android.view.animation.Animation
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lantabex.android.xiyou.R
import com.elvavio.android.student.model.Scale
import com.elvavio.android.student.util.setOnSingleItemClickListener

import org.greenrobot.eventbus.EventBus

import razerdp.basepopup.BasePopupWindow

class ScaleFilter(context: Activity, val type: Int = 1) : BasePopupWindow(context) {

    var adapter: IndustryAdapter? = null
    val data = arrayListOf(
            Scale(null, "不限", true),
            Scale(1, "0 - 19人"),
            Scale(2, "20 - 99人"),
            Scale(3, "100 - 499人"),
            Scale(4, "500 - 999人"),
            Scale(5, "1000 - 9999人"),
            Scale(6, "10000人以上")
    )
    /**
     * Starts on the first entry, so tapping that entry before making any other choice posts
     * nothing.
     */
    private var lastSelectItem: Scale? = data[0]

    override fun getClickToDismissView(): View {
        return getPopupWindowView()
    }

    override fun onCreatePopupView(): View {
        val view = createPopupById(R.layout.layout_industry_filter)
        view.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        adapter = IndustryAdapter()
        adapter?.bindToRecyclerView(view.findViewById(R.id.recyclerView))
        view.post {
            adapter?.setNewData(data)
        }
        adapter?.setOnSingleItemClickListener { _, _, position: Int ->
            val item = adapter?.getItem(position)
            // A tap on the current row returns here without posting or closing the popup.
            if (lastSelectItem == item) return@setOnSingleItemClickListener
            lastSelectItem?.selected = false
            item?.selected = true
            lastSelectItem = item
            adapter?.notifyDataSetChanged()
            EventBus.getDefault().post(ScaleFilterEvent(item))
            dismiss()
        }
        return view
    }

    override fun initAnimaView(): View {
        return findViewById(R.id.recyclerView)
    }

    override fun initShowAnimation(): Animation? {
        return null
    }

    /**
     * Binds name and selected to the row; selected must be changed before notifyDataSetChanged for
     * the highlight to move.
     */
    class IndustryAdapter : BaseQuickAdapter<Scale, BaseViewHolder>(R.layout.layout_filter_career_item) {
        override fun convert(helper: BaseViewHolder, item: Scale) {
            helper.itemView.findViewById<TextView>(R.id.name).text = item.name
            helper.itemView.isSelected = item.selected
        }
    }
}
