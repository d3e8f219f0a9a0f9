/*
 * Shows a popup list of map points of interest, with each row showing the PoiInfo name and
 * address. The popup builds only an empty list. Callers supply the rows through the public
 * adapter, which is set when onCreatePopupView runs.
 */
package com.jalsatix.android

import android.app.Activity
import android.view.View
import android.view.animation.Animation

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.baidu.mapapi.search.core.PoiInfo
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lantabex.android.xiyou.R

import razerdp.basepopup.BasePopupWindow

class PoiSpinner(context: Activity) : BasePopupWindow(context) {
    /**
     * Null until onCreatePopupView creates it, so rows must be set after that.
     */
    var adapter: SpinnerAdapter? = null

    override fun getClickToDismissView(): View {
        return popupWindowView
    }

    override fun initAnimaView(): View {
        return findViewById(com.luck.picture.lib.R.id.recyclerView)
    }

    override fun onCreatePopupView(): View {
        val view = createPopupById(R.layout.layout_spinner)
        adapter = SpinnerAdapter()
        view.findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(context)
        adapter?.bindToRecyclerView(view.findViewById(R.id.recyclerView))

        return view
    }

    override fun initShowAnimation(): Animation? {
        return null
    }


    class SpinnerAdapter :
        BaseQuickAdapter<PoiInfo, BaseViewHolder>(R.layout.layout_spinner_poi_item) {
        /**
         * A null or empty name or address leaves that TextView's earlier text in place.
         */
        override fun convert(helper: BaseViewHolder, item: PoiInfo) {
            item.name.bindTextView(helper.itemView.findViewById(R.id.spinner_title))
            item.address.bindTextView(helper.itemView.findViewById(R.id.spinner_address))
        }
    }

}
