/*
 * Shows a two-level salary filter popup: the left list picks a pay period, and the right list then
 * shows the ranges for that period. Both lists use CareerAdapter over Salary items, and each
 * item's selected flag drives how its row is drawn. A tap on "不限" or on any range posts a
 * SalaryFilterEvent on the default EventBus and dismisses the popup, while a tap on a period only
 * fills the right list. lastSelectAItem and lastSelectBItem hold the current choices across taps,
 * and each old item is unflagged before the new one is stored.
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
import com.elvavio.android.student.util.setOnSingleItemClickListener

import org.greenrobot.eventbus.EventBus

import razerdp.basepopup.BasePopupWindow

/**
 * 薪资筛选器
 */
class SalaryFilter(context: Activity) : BasePopupWindow(context) {

    /**
     * One list entry. The click handlers change selected in place and CareerAdapter.convert reads
     * it, so it must be set before notifyDataSetChanged runs.
     */
    class Salary(val name: String, val id: Int) {
        var selected = false
    }

    /**
     * Period choices: id -1 means no filter, and ids 1, 2 and 3 load hourArrays, dayArrays and
     * monthArrays in the click handler below.
     */
    private val aArrays = arrayListOf(
            Salary("不限", -1),
            Salary("时薪", 1),
            Salary("日薪", 2),
            Salary("月薪", 3)
    )
    /**
     * Range ids use the period id as the tens digit: 11–14 here, 21–25 for days and 31–34 for
     * months.
     */
    private val hourArrays = arrayListOf(
            Salary("0~19元/时", 11),
            Salary("20~39元/时", 12),
            Salary("40~59元/时", 13),
            Salary("60元及以上/时", 14)
    )
    /**
     * Has five entries, one more than aArrays, so choosing this period appends a -999 placeholder
     * to the left list and both lists show five rows.
     */
    private val dayArrays = arrayListOf(
            Salary("0~99元/天", 21),
            Salary("100~149元/天", 22),
            Salary("150~199元/天", 23),
            Salary("200~299/天", 24),
            Salary("300元及以上/天", 25)
    )
    private val monthArrays = arrayListOf(
            Salary("0~1999元/月", 31),
            Salary("2000~3999元/月", 32),
            Salary("4000~5999元/月", 33),
            Salary("6000元及以上/月", 34)
    )

    private var aAdapter: CareerAdapter? = null
    private var bAdapter: CareerAdapter? = null

    /**
     * These point at the same Salary instances held in the arrays, so flipping selected through
     * them changes what the adapters draw.
     */
    private var lastSelectAItem: Salary? = null
    private var lastSelectBItem: Salary? = null

    override fun getClickToDismissView(): View {
        return getPopupWindowView()
    }

    override fun onCreatePopupView(): View {
        val view = createPopupById(R.layout.layout_salary_filter)
        view.findViewById<RecyclerView>(R.id.a_recyclerView).layoutManager = LinearLayoutManager(context)
        view.findViewById<RecyclerView>(R.id.b_recyclerView).layoutManager = LinearLayoutManager(context)

        aAdapter = CareerAdapter()
        bAdapter = CareerAdapter()
        aAdapter?.bindToRecyclerView(view.findViewById(R.id.a_recyclerView))
        bAdapter?.bindToRecyclerView(view.findViewById(R.id.b_recyclerView))

        // The left list is filled later through post; the right list stays empty until a period is
        // tapped.
        view.post {
            aAdapter?.setNewData(aArrays)
        }

        aAdapter?.setOnSingleItemClickListener { _, _, position ->
            val item: Salary? = aAdapter?.getItem(position)

            // id 为 -999 的是占位项，不可选
            if (item != null && item.id == -999) return@setOnSingleItemClickListener

            // Tapping the current period again is ignored, which also leaves the placeholder in
            // place.
            if (lastSelectAItem == item) return@setOnSingleItemClickListener

            lastSelectAItem?.selected = false
            lastSelectAItem = item
            lastSelectAItem?.selected = true
            aAdapter?.notifyDataSetChanged()

            findViewById<View>(R.id.b_recyclerView).visibility = View.VISIBLE
            // 移除之前补上的占位项
            if (aAdapter?.data?.size == 5) {
                // Index 4 is the placeholder, because aArrays has four rows. For example, tapping
                // day and then hour finds size 5, removes row 4 and then shows hourArrays.
                aAdapter?.remove(4)
            }

            // The no-filter choice posts at once, clears any range selection and closes the popup
            // without filling the right list.
            if (item != null && item.id == -1) {
                EventBus.getDefault().post(SalaryFilterEvent(item))
                lastSelectBItem?.selected = false
                lastSelectBItem = null
                dismiss()
                findViewById<View>(R.id.b_recyclerView).visibility = View.GONE
            } else if (item != null && item.id == 1) {
                bAdapter?.setNewData(hourArrays)
            } else if (item != null && item.id == 2) {
                bAdapter?.setNewData(dayArrays)
                // 补一个占位项
                aAdapter?.addData(Salary("", -999))
            } else if (item != null && item.id == 3) {
                bAdapter?.setNewData(monthArrays)
            }
        }

        // Picking a range ends the flow: the row is marked, the list is redrawn, the item is
        // posted and the popup closes. A null result from getItem is posted as it is.
        bAdapter?.setOnSingleItemClickListener { _, _, position ->
            val item = bAdapter?.getItem(position)
            if (lastSelectBItem == item) return@setOnSingleItemClickListener
            lastSelectBItem?.selected = false
            lastSelectBItem = item
            lastSelectBItem?.selected = true
            bAdapter?.notifyDataSetChanged()
            EventBus.getDefault().post(SalaryFilterEvent(item))
            dismiss()
        }

        return view
    }

    override fun initAnimaView(): View {
        return findViewById(R.id.a_recyclerView)
    }

    override fun initShowAnimation(): Animation? {
        return null
    }

    /**
     * Row binder shared by both lists: it shows the name as text and maps selected onto the item
     * view's selected state.
     */
    class CareerAdapter : BaseQuickAdapter<Salary, BaseViewHolder>(R.layout.layout_filter_career_item) {
        override fun convert(helper: BaseViewHolder, item: Salary) {
            helper.itemView.findViewById<TextView>(R.id.name).text = item.name
            helper.itemView.isSelected = item.selected
        }
    }
}
