package com.jalsatix.android

import android.app.Activity
import android.view.View
import android.view.animation.Animation

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lantabex.android.xiyou.R

import razerdp.basepopup.BasePopupWindow

/**
 * A drop-down list of titled items shown under an anchor; callers fill it and react to picks
 * through the public adapter.
 */
class Spinner(context: Activity) : BasePopupWindow(context) {
    var adapter: SpinnerAdapter? = null

    override fun getClickToDismissView(): View {
        return popupWindowView
    }

    override fun initAnimaView(): View {
        return findViewById(R.id.recyclerView)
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

    /**
     * A row of the list: its title is the text shown.
     */
    interface ISpinnerItem {
        fun title(): String
    }

    class SpinnerAdapter :
        BaseQuickAdapter<ISpinnerItem, BaseViewHolder>(R.layout.layout_spinner_item) {
        override fun convert(helper: BaseViewHolder, item: ISpinnerItem) {
            helper.setText(R.id.spinner_title, item.title())
        }

        /**
         * Takes a list of any kind of item, e.g. a list of tasks.
         */
        override fun setNewData(data: List<ISpinnerItem>?) {
            super.setNewData(data)
        }
    }
}
