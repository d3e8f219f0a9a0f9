/*
 * Shows a popup with up to three cascading career lists. Picking an entry that has children loads
 * its sub-careers into the next list. Picking an entry without children posts a CareerFilterEvent
 * on the default EventBus and closes the popup. onCreatePopupView builds the three adapters,
 * starts loading the top list and wires each list's click handler; the adapters and the three
 * last-selected fields are the state those handlers share. Each handler clears the selected flag
 * on the previous entry and sets it on the new one so CareerAdapter can draw the highlight.
 */
package com.elvavio.android.student.widget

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
import com.jalsatix.android.Si
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.student.model.Career
import com.elvavio.android.student.util.setOnSingleItemClickListener
import org.greenrobot.eventbus.EventBus
import razerdp.basepopup.BasePopupWindow

class CareerFilter(context: Activity) : BasePopupWindow(context) {
    /**
     * The three adapters back the first, second and third columns; they stay null until
     * onCreatePopupView runs.
     */
    var aAdapter: CareerAdapter? = null
    var bAdapter: CareerAdapter? = null
    var cAdapter: CareerAdapter? = null

    /**
     * The entry currently marked selected in each column; comparing against it skips repeated
     * clicks and lets late responses be discarded.
     */
    private var lastSelectAItem: Career? = null
    private var lastSelectBItem: Career? = null
    private var lastSelectCItem: Career? = null

    override fun getClickToDismissView(): View {
        return popupWindowView
    }

    override fun onCreatePopupView(): View {
        val root = createPopupById(R.layout.layout_career_filter)
        val aRecycleView = root.findViewById<RecyclerView>(R.id.a_recyclerView)
        aRecycleView.layoutManager = LinearLayoutManager(context)
        val bRecycleView = root.findViewById<RecyclerView>(R.id.b_recyclerView)
        bRecycleView.layoutManager = LinearLayoutManager(context)
        val cRecycleView = root.findViewById<RecyclerView>(R.id.c_recyclerView)
        cRecycleView.layoutManager = LinearLayoutManager(context)


        aAdapter = CareerAdapter()
        bAdapter = CareerAdapter()
        cAdapter = CareerAdapter()
        aAdapter?.bindToRecyclerView(root.findViewById(R.id.a_recyclerView))
        bAdapter?.bindToRecyclerView(root.findViewById(R.id.b_recyclerView))
        cAdapter?.bindToRecyclerView(root.findViewById(R.id.c_recyclerView))

        // Loads the top-level careers each time the popup view is created; a failure only shows a
        // toast and leaves the first column empty.
        Si.service.listCareer().enqueue(object : ResultCallback<List<Career>>() {
            override fun onFailure(code: Int, msg: String) {
                ToastUtils.showShort(msg)
            }

            override fun onResponse(result: Result<List<Career>>) {
                // The -1 entry is inserted only when the returned list is an ArrayList;
                // result.data is then that same list, so three careers become four rows on the
                // next line.
                val data = result.data as? ArrayList<Career>
                data?.add(0, Career(-1, "不限", null, false, false, null))
                aAdapter?.setNewData(result.data)
            }
        })

        aAdapter?.setOnSingleItemClickListener { adapter, view, position ->
            val cRecycle = findViewById<View>(R.id.c_recyclerView)
            cRecycle.visibility = View.GONE


            val selectedCareer = aAdapter?.getItem(position)
            // Clicking the row that is already selected does nothing, so its children are not
            // requested again.
            if (lastSelectAItem == selectedCareer) {
                return@setOnSingleItemClickListener
            }

            lastSelectAItem?.selected = false
            lastSelectAItem = selectedCareer
            lastSelectAItem?.selected = true
            aAdapter?.notifyDataSetChanged()

            if (selectedCareer?.hasChild == true) {
                // Empties the second column at once so the previous parent's children are not
                // shown while the request runs.
                bAdapter?.setNewData(ArrayList())
                Si.service.listMoreCareer(selectedCareer.id).enqueue(object : ResultCallback<List<Career>>() {
                    override fun onFailure(code: Int, msg: String) {
                        ToastUtils.showShort(msg)
                    }

                    override fun onResponse(result: Result<List<Career>>) {
                        // Identity check: if another first-column entry was picked before this
                        // response arrived, the result is dropped, so only the latest selection
                        // fills the second column.
                        if (lastSelectAItem !== selectedCareer) return
                        // Each child records its parent, so a Career posted from a deeper column
                        // carries the chain above it.
                        result.data?.forEach { item ->
                            item.fatherCareer = selectedCareer
                        }
                        bAdapter?.setNewData(result.data)

                        val bRecycle = findViewById<View>(R.id.b_recyclerView)
                        bRecycle.visibility = View.VISIBLE
                    }
                })
            } else {
                // The event carries the chosen career, or null if getItem found no row at that
                // position, and the popup closes.
                EventBus.getDefault().post(CareerFilterEvent(selectedCareer))
                dismiss()

                val bRecycle = findViewById<View>(R.id.b_recyclerView)
                bRecycle.visibility = View.GONE
            }
        }

        // Mirrors the first column's handler but fills the third column and hides nothing
        // beforehand.
        bAdapter?.setOnSingleItemClickListener { adapter, view, position ->
            val selectedCareer = bAdapter?.getItem(position)
            if (lastSelectBItem == selectedCareer) {
                return@setOnSingleItemClickListener
            }

            lastSelectBItem?.selected = false
            lastSelectBItem = selectedCareer
            lastSelectBItem?.selected = true
            bAdapter?.notifyDataSetChanged()

            if (selectedCareer?.hasChild == true) {
                cAdapter?.setNewData(ArrayList())

                Si.service.listMoreCareer(selectedCareer.id).enqueue(object : ResultCallback<List<Career>>() {
                    override fun onFailure(code: Int, msg: String) {
                        ToastUtils.showShort(msg)
                    }

                    override fun onResponse(result: Result<List<Career>>) {
                        // Same staleness check as in the first column, keyed on the second-column
                        // selection.
                        if (lastSelectBItem !== selectedCareer) return
                        result.data?.forEach { item ->
                            item.fatherCareer = selectedCareer
                        }
                        cAdapter?.setNewData(result.data)

                        val cRecycle = findViewById<View>(R.id.c_recyclerView)
                        cRecycle.visibility = View.VISIBLE
                    }
                })
            } else {
                EventBus.getDefault().post(CareerFilterEvent(selectedCareer))
                dismiss()
            }
        }

        cAdapter?.setOnSingleItemClickListener { adapter, view, position ->
            val selectedCareer = cAdapter?.getItem(position)
            if (lastSelectCItem == selectedCareer) {
                return@setOnSingleItemClickListener
            }

            lastSelectCItem?.selected = false
            lastSelectCItem = selectedCareer
            lastSelectCItem?.selected = true
            cAdapter?.notifyDataSetChanged()

            // Only entries without children finish the choice here; a third-column entry with
            // children is highlighted but loads nothing.
            if (selectedCareer?.hasChild != true) {
                EventBus.getDefault().post(CareerFilterEvent(selectedCareer))
                dismiss()
            }

        }
        return root
    }

    /**
     * The first list is the view handed to BasePopupWindow for animation; no show animation is
     * supplied below.
     */
    override fun initAnimaView(): View {
        return findViewById(R.id.a_recyclerView)
    }

    override fun initShowAnimation(): Animation? {
        return null
    }

    class CareerAdapter : BaseQuickAdapter<Career, BaseViewHolder>(R.layout.layout_filter_career_item) {

        /**
         * The row's selected state follows the item's flag, which the click handlers toggle before
         * calling notifyDataSetChanged.
         */
        override fun convert(helper: BaseViewHolder, item: Career) {
            helper.itemView.findViewById<TextView>(R.id.name).text = item.name
            helper.itemView.isSelected = item.selected
        }
    }
}
