/*
 * Builds a popup where the user narrows a listing by industry and by five single-choice groups:
 * regular, education, day, range and scale. Industry chips come from the industry service into a
 * RecyclerView. The other groups sit in header and footer layouts that are moved into that
 * adapter, so everything scrolls together. Every tap writes straight into one shared
 * MoreFilterItem. The OK button posts it as a sticky MoreFilterEvent, and reset restores each
 * group's first choice before posting. A null field means no restriction, and each group's default
 * choice stores null.
 */
package com.jalsatix.android

import android.app.Activity
import android.view.View
import android.view.animation.Animation
import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.teacher.removeFromParent
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.student.model.Industry
import com.elvavio.android.student.util.onClick
import com.elvavio.android.student.util.setOnSingleItemClickListener
import kotlinx.android.synthetic.main.layout_industry_item.view.*
import kotlinx.android.synthetic.main.layout_more_filter.view.*
import org.greenrobot.eventbus.EventBus
import razerdp.basepopup.BasePopupWindow

/**
 * 常规可用
 */
const val REGULAR_ENABLE = 1

/**
 * Paired with REGULAR_ENABLE. The regular_enable and regular_disable handlers below write the same
 * values, 1 and 2, as literals.
 */
const val REGULAR_DISABLE = 2

class MoreFilter(context: Activity) : BasePopupWindow(context) {

    /**
     * There is one instance per popup, changed in place by every handler. Each event carries this
     * same object rather than a copy, so later taps also change what a holder of an earlier event
     * sees.
     */
    val filter = MoreFilterItem()

    /**
     * Chip adapter. The Industry selected flag is copied onto the item view so the chip layout can
     * show the choice.
     */
    class IndustryAdapter :
        BaseQuickAdapter<Industry, BaseViewHolder>(R.layout.layout_industry_item) {
        override fun convert(helper: BaseViewHolder, item: Industry) {
            item.name.bindTextView(helper.itemView.name)
            helper.itemView.isSelected = item.selected
        }
    }

    override fun initShowAnimation(): Animation? = null

    override fun getClickToDismissView(): View {
        return popupWindowView
    }

    /**
     * Points at the chip whose selected flag is set. It is null until the industry list arrives,
     * when it becomes the -1 chip at index 0.
     */
    var lastSelectedItem: Industry? = null
    override fun onCreatePopupView(): View {
        val contentView = createPopupById(R.layout.layout_more_filter)
        // A horizontal ChipsLayoutManager flows the chips left to right and wraps them into rows.
        val layoutManager = ChipsLayoutManager.newBuilder(context)
            .setOrientation(ChipsLayoutManager.HORIZONTAL).build();
        contentView.recyclerView.layoutManager = layoutManager
        val adapter = IndustryAdapter()
        adapter.bindToRecyclerView(contentView.recyclerView)
        Si.service.listIndustry().enqueue(object : ResultCallback<List<Industry>>() {
            override fun onResponse(result: Result<List<Industry>>) {
                // The list is rebuilt on each response with the -1 entry first and selected, so
                // the chips start at no industry while filter.industry stays null.
                val all = arrayListOf<Industry>()
                all.add(Industry(-1, "不限", true, null))
                result.data!!.let {
                    all.addAll(it)
                }
                // Reset and chip taps rely on this reference to clear the old selection flag.
                lastSelectedItem = all[0]
                adapter.setNewData(all)
            }

            // On failure nothing is shown and the chip list stays empty. The other groups still
            // work.
            override fun onFailure(code: Int, msg: String) {

            }
        })


        // Sticky posting keeps the last event in EventBus, so a subscriber that registers after
        // the popup closes still receives the current filter.
        contentView.ok.onClick {
            EventBus.getDefault().postSticky(MoreFilterEvent(filter))
            dismiss()
        }

        // Reset drives the same handlers the user would, so the widgets and the filter fields
        // cannot drift apart. It then posts and closes the way OK does.
        contentView.reset.onClick {
            //全部选中
            lastSelectedItem?.selected = false
            // Index 0 is always the "unlimited" chip added first in onResponse. If the list has
            // not loaded yet, adapter.data is empty and no chip is selected.
            lastSelectedItem = adapter.data.firstOrNull()?.run {
                this.selected = true
                this
            }
            // Set directly because no chip click is replayed here.
            filter.industry = null
            adapter.notifyDataSetChanged()

            // Each performClick runs that button's onClick handler below, which clears its group,
            // sets the field to null and reselects the button. Header buttons are reached through
            // adapter.headerLayout and scale_0 through adapter.footerLayout, because those layouts
            // now live in the adapter.
            adapter.headerLayout.regular_unlimited.performClick()
            adapter.headerLayout.education_0.performClick()
            adapter.headerLayout.day_0.performClick()
            adapter.headerLayout.range_0.performClick()
            adapter.footerLayout.scale_0.performClick()

            // Every field of the filter posted here is null, so isFilter on it returns false.
            EventBus.getDefault().postSticky(MoreFilterEvent(filter))
            dismiss()
        }

        adapter.setOnSingleItemClickListener { _, _, position ->
            val chip = adapter.getItem(position)
            if (chip == lastSelectedItem) {
                return@setOnSingleItemClickListener
            }
            // The previous chip must be cleared before the redraw, or two chips would show as
            // selected.
            lastSelectedItem?.selected = false

            // A null chip from getItem leaves lastSelectedItem null, so no chip stays selected.
            lastSelectedItem = chip?.run {
                this.selected = true
                this
            }
            adapter.notifyDataSetChanged()

            // For example, tapping a chip with id 7 stores that Industry. Tapping the first chip,
            // id -1, stores it too, and the check below then resets the field to null.
            filter.industry = lastSelectedItem
            // the "unlimited" chip means no industry filter
            if (lastSelectedItem?.id == -1) {
                filter.industry = null
            }
        }

        // Every group below follows one pattern. The first button starts selected to match the
        // null field, and each handler clears every button in its group before selecting the
        // clicked view, so exactly one button per group stays selected.
        contentView.regular_unlimited.apply {
            isSelected = true
            onClick {
                contentView.regular_unlimited.isSelected = false
                contentView.regular_enable.isSelected = false
                contentView.regular_disable.isSelected = false
                // The unlimited choice stores null, which isFilter counts as no restriction.
                filter.regular = null

                it.isSelected = true
            }
        }
        contentView.regular_enable.apply {
            onClick {
                contentView.regular_unlimited.isSelected = false
                contentView.regular_enable.isSelected = false
                contentView.regular_disable.isSelected = false
                // 1 equals REGULAR_ENABLE, and the 2 set by regular_disable equals
                // REGULAR_DISABLE.
                filter.regular = 1
                it.isSelected = true
            }
        }
        contentView.regular_disable.apply {
            onClick {
                contentView.regular_unlimited.isSelected = false
                contentView.regular_enable.isSelected = false
                contentView.regular_disable.isSelected = false


                filter.regular = 2

                it.isSelected = true
            }
        }


        // Education values are shifted by one from the view suffix: education_1 stores 2, and so
        // on up to education_5, which stores 6. No button stores 1, and education_0 stores null.
        contentView.education_0.apply {
            isSelected = true
            onClick {
                contentView.education_0.isSelected = false
                contentView.education_1.isSelected = false
                contentView.education_2.isSelected = false
                contentView.education_3.isSelected = false
                contentView.education_4.isSelected = false
                contentView.education_5.isSelected = false

                filter.education = null
                it.isSelected = true
            }
        }
        contentView.education_1.apply {
            onClick {
                contentView.education_0.isSelected = false
                contentView.education_1.isSelected = false
                contentView.education_2.isSelected = false
                contentView.education_3.isSelected = false
                contentView.education_4.isSelected = false
                contentView.education_5.isSelected = false
                filter.education = 2
                it.isSelected = true
            }
        }
        contentView.education_2.apply {
            onClick {
                contentView.education_0.isSelected = false
                contentView.education_1.isSelected = false
                contentView.education_2.isSelected = false
                contentView.education_3.isSelected = false
                contentView.education_4.isSelected = false
                contentView.education_5.isSelected = false


                filter.education = 3

                it.isSelected = true
            }
        }
        contentView.education_3.apply {
            onClick {
                contentView.education_0.isSelected = false
                contentView.education_1.isSelected = false
                contentView.education_2.isSelected = false
                contentView.education_3.isSelected = false
                contentView.education_4.isSelected = false
                contentView.education_5.isSelected = false


                filter.education = 4

                it.isSelected = true
            }
        }
        contentView.education_4.apply {
            onClick {
                contentView.education_0.isSelected = false
                contentView.education_1.isSelected = false
                contentView.education_2.isSelected = false
                contentView.education_3.isSelected = false
                contentView.education_4.isSelected = false
                contentView.education_5.isSelected = false


                filter.education = 5

                it.isSelected = true
            }
        }
        contentView.education_5.apply {
            onClick {
                contentView.education_0.isSelected = false
                contentView.education_1.isSelected = false
                contentView.education_2.isSelected = false
                contentView.education_3.isSelected = false
                contentView.education_4.isSelected = false
                contentView.education_5.isSelected = false

                filter.education = 6

                it.isSelected = true
            }
        }



        // Day values equal the view suffix: day_1 stores 1 through day_7, which stores 7, and
        // day_0 stores null.
        contentView.day_0.apply {
            isSelected = true
            onClick {
                contentView.day_0.isSelected = false
                contentView.day_1.isSelected = false
                contentView.day_2.isSelected = false
                contentView.day_3.isSelected = false
                contentView.day_4.isSelected = false
                contentView.day_5.isSelected = false
                contentView.day_6.isSelected = false
                contentView.day_7.isSelected = false

                filter.day = null

                it.isSelected = true
            }
        }
        // Handlers in a group differ only in the number they store. Adding a button to a group
        // means adding its clearing line to every handler in that group, or two buttons can show
        // as selected at once.
        contentView.day_1.apply {
            onClick {
                contentView.day_0.isSelected = false
                contentView.day_1.isSelected = false
                contentView.day_2.isSelected = false
                contentView.day_3.isSelected = false
                contentView.day_4.isSelected = false
                contentView.day_5.isSelected = false
                contentView.day_6.isSelected = false
                contentView.day_7.isSelected = false

                filter.day = 1

                it.isSelected = true
            }
        }
        contentView.day_2.apply {
            onClick {
                contentView.day_0.isSelected = false
                contentView.day_1.isSelected = false
                contentView.day_2.isSelected = false
                contentView.day_3.isSelected = false
                contentView.day_4.isSelected = false
                contentView.day_5.isSelected = false
                contentView.day_6.isSelected = false
                contentView.day_7.isSelected = false

                filter.day = 2

                it.isSelected = true
            }
        }
        contentView.day_3.apply {
            onClick {
                contentView.day_0.isSelected = false
                contentView.day_1.isSelected = false
                contentView.day_2.isSelected = false
                contentView.day_3.isSelected = false
                contentView.day_4.isSelected = false
                contentView.day_5.isSelected = false
                contentView.day_6.isSelected = false
                contentView.day_7.isSelected = false

                filter.day = 3

                it.isSelected = true
            }
        }
        contentView.day_4.apply {
            onClick {
                contentView.day_0.isSelected = false
                contentView.day_1.isSelected = false
                contentView.day_2.isSelected = false
                contentView.day_3.isSelected = false
                contentView.day_4.isSelected = false
                contentView.day_5.isSelected = false
                contentView.day_6.isSelected = false
                contentView.day_7.isSelected = false

                filter.day = 4

                it.isSelected = true
            }
        }
        contentView.day_5.apply {
            onClick {
                contentView.day_0.isSelected = false
                contentView.day_1.isSelected = false
                contentView.day_2.isSelected = false
                contentView.day_3.isSelected = false
                contentView.day_4.isSelected = false
                contentView.day_5.isSelected = false
                contentView.day_6.isSelected = false
                contentView.day_7.isSelected = false

                filter.day = 5

                it.isSelected = true
            }
        }
        contentView.day_6.apply {
            onClick {
                contentView.day_0.isSelected = false
                contentView.day_1.isSelected = false
                contentView.day_2.isSelected = false
                contentView.day_3.isSelected = false
                contentView.day_4.isSelected = false
                contentView.day_5.isSelected = false
                contentView.day_6.isSelected = false
                contentView.day_7.isSelected = false

                filter.day = 6

                it.isSelected = true
            }
        }
        contentView.day_7.apply {
            onClick {
                contentView.day_0.isSelected = false
                contentView.day_1.isSelected = false
                contentView.day_2.isSelected = false
                contentView.day_3.isSelected = false
                contentView.day_4.isSelected = false
                contentView.day_5.isSelected = false
                contentView.day_6.isSelected = false
                contentView.day_7.isSelected = false

                filter.day = 7

                it.isSelected = true
            }
        }


        // Range values equal the view suffix, 1 through 4. getMonthCompare later folds 1 to 3 into
        // 2 and keeps 4.
        contentView.range_0.apply {
            isSelected = true
            onClick {
                contentView.range_0.isSelected = false
                contentView.range_1.isSelected = false
                contentView.range_2.isSelected = false
                contentView.range_3.isSelected = false
                contentView.range_4.isSelected = false
                filter.range = null
                it.isSelected = true
            }
        }
        contentView.range_1.apply {
            onClick {
                contentView.range_0.isSelected = false
                contentView.range_1.isSelected = false
                contentView.range_2.isSelected = false
                contentView.range_3.isSelected = false
                contentView.range_4.isSelected = false

                filter.range = 1

                it.isSelected = true
            }
        }
        contentView.range_2.apply {
            onClick {
                contentView.range_0.isSelected = false
                contentView.range_1.isSelected = false
                contentView.range_2.isSelected = false
                contentView.range_3.isSelected = false
                contentView.range_4.isSelected = false
                filter.range = 2

                it.isSelected = true
            }
        }
        contentView.range_3.apply {
            onClick {
                contentView.range_0.isSelected = false
                contentView.range_1.isSelected = false
                contentView.range_2.isSelected = false
                contentView.range_3.isSelected = false
                contentView.range_4.isSelected = false

                filter.range = 3

                it.isSelected = true
            }
        }
        contentView.range_4.apply {
            onClick {
                contentView.range_0.isSelected = false
                contentView.range_1.isSelected = false
                contentView.range_2.isSelected = false
                contentView.range_3.isSelected = false
                contentView.range_4.isSelected = false

                filter.range = 4

                it.isSelected = true
            }
        }

        // The scale buttons live in the footer. They are found through contentView while the
        // handlers are wired, before the footer moves. Each handler clears them through
        // adapter.footerLayout, which holds them once addFooterView below has run, and every click
        // arrives after that.
        contentView.scale_0.apply {
            isSelected = true
            onClick {
                adapter.footerLayout.scale_0.isSelected = false
                adapter.footerLayout.scale_1.isSelected = false
                adapter.footerLayout.scale_2.isSelected = false
                adapter.footerLayout.scale_3.isSelected = false
                adapter.footerLayout.scale_4.isSelected = false
                adapter.footerLayout.scale_5.isSelected = false
                adapter.footerLayout.scale_6.isSelected = false
                filter.scale = null
                it.isSelected = true
            }
        }

        // Scale values equal the view suffix, 1 through 6, and scale_0 stores null.
        contentView.scale_1.apply {
            onClick {
                adapter.footerLayout.scale_0.isSelected = false
                adapter.footerLayout.scale_1.isSelected = false
                adapter.footerLayout.scale_2.isSelected = false
                adapter.footerLayout.scale_3.isSelected = false
                adapter.footerLayout.scale_4.isSelected = false
                adapter.footerLayout.scale_5.isSelected = false
                adapter.footerLayout.scale_6.isSelected = false

                filter.scale = 1

                it.isSelected = true
            }
        }
        contentView.scale_2.apply {
            onClick {
                adapter.footerLayout.scale_0.isSelected = false
                adapter.footerLayout.scale_1.isSelected = false
                adapter.footerLayout.scale_2.isSelected = false
                adapter.footerLayout.scale_3.isSelected = false
                adapter.footerLayout.scale_4.isSelected = false
                adapter.footerLayout.scale_5.isSelected = false
                adapter.footerLayout.scale_6.isSelected = false

                filter.scale = 2

                it.isSelected = true
            }
        }
        contentView.scale_3.apply {
            onClick {
                adapter.footerLayout.scale_0.isSelected = false
                adapter.footerLayout.scale_1.isSelected = false
                adapter.footerLayout.scale_2.isSelected = false
                adapter.footerLayout.scale_3.isSelected = false
                adapter.footerLayout.scale_4.isSelected = false
                adapter.footerLayout.scale_5.isSelected = false
                adapter.footerLayout.scale_6.isSelected = false

                filter.scale = 3

                it.isSelected = true
            }
        }
        contentView.scale_4.apply {
            onClick {
                adapter.footerLayout.scale_0.isSelected = false
                adapter.footerLayout.scale_1.isSelected = false
                adapter.footerLayout.scale_2.isSelected = false
                adapter.footerLayout.scale_3.isSelected = false
                adapter.footerLayout.scale_4.isSelected = false
                adapter.footerLayout.scale_5.isSelected = false
                adapter.footerLayout.scale_6.isSelected = false
                filter.scale = 4

                it.isSelected = true
            }
        }
        contentView.scale_5.apply {
            onClick {
                adapter.footerLayout.scale_0.isSelected = false
                adapter.footerLayout.scale_1.isSelected = false
                adapter.footerLayout.scale_2.isSelected = false
                adapter.footerLayout.scale_3.isSelected = false
                adapter.footerLayout.scale_4.isSelected = false
                adapter.footerLayout.scale_5.isSelected = false
                adapter.footerLayout.scale_6.isSelected = false
                filter.scale = 5

                it.isSelected = true
            }
        }
        // Largest scale value. The footer group has seven buttons, scale_0 to scale_6.
        contentView.scale_6.apply {
            onClick {
                adapter.footerLayout.scale_0.isSelected = false
                adapter.footerLayout.scale_1.isSelected = false
                adapter.footerLayout.scale_2.isSelected = false
                adapter.footerLayout.scale_3.isSelected = false
                adapter.footerLayout.scale_4.isSelected = false
                adapter.footerLayout.scale_5.isSelected = false
                adapter.footerLayout.scale_6.isSelected = false
                filter.scale = 6

                it.isSelected = true
            }
        }



        // Moving the header and footer into the adapter makes them scroll with the chips. A view
        // can have only one parent, so each is detached from the popup layout first. The click
        // handlers set above stay on the same view objects.
        adapter.addHeaderView(contentView.header.removeFromParent())
        adapter.addFooterView(contentView.footer.removeFromParent())
        return contentView
    }

    override fun initAnimaView(): View {
        return findViewById(R.id.recyclerView)
    }


    /**
     * Plain holder of the chosen values. Each field is either null, meaning no restriction, or one
     * of the numbers the button handlers store.
     */
    class MoreFilterItem {
        /**
         * Holds the tapped Industry itself, except for the -1 entry, which is stored as null.
         */
        var industry: Industry? = null

        var regular: Int? = null //0  招聘周期 1正常招聘 2长期招聘
        var range: Int? =
            null// 0  招聘简章发布时间 1=一个月以内 2=半年以内 3=一年以内 4=一年以上

        var scale: Int? =
            null// 0  企业规模  1=0-20人 2=20-99人3=100-499人4=500-999人5=1000-9999人;6=10000人以上
        var day: Int? =
            null// 0  招聘截止时间 1=两天内截止 2=3天内截至 3=5天内截至4=10天内截至5=15天内截至6=一个月内截至7=3个月内截至
        var education: Int? =
            null// 0  学历要求 1=不要求 2=初中以下 3=高中 4=大专 5=本科 6=硕士及以上

        /**
         * True when any field is non-null. Right after creation or a reset, all fields are null,
         * so it returns false.
         */
        fun isFilter(): Boolean {
            return regular != null
                    || education != null
                    || day != null
                    || range != null
                    || scale != null
                    || industry != null
        }

        /**
         * Collapses range into two buckets: null stays null, 4 returns 4, and any other value
         * returns 2, so range 1, 2 or 3 each gives 2.
         */
        fun getMonthCompare(): Int? {
            return range?.run {
                if (this == 4) 4 else 2
            }
        }

    }
}
