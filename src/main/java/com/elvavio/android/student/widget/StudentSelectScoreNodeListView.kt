/*
 * A drill-down picker over a tree of PracticeNode items. Each ViewPager page is a
 * PracticeNodeListView for one level of the tree, and a CommonNavigator tab strip bound to the
 * same pager shows one title per page. setData opens the root level. Tapping a node first trims
 * every later level and then either appends a page of that node's children, titled with its name,
 * or, for a leaf, hides the selector and calls the listener. selectNodes holds the chosen path,
 * one node per level, and it must stay aligned with the pager's parallel titles and nodeListViews
 * lists.
 */
package com.elvavio.android.student.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.teacher.PracticeNode
import com.lantabex.android.xiyou.teacher.removeFromParent
import com.elvavio.android.app.helper.isNullOrEmpty
import com.elvavio.android.student.adapter.StudentInnerPagerAdapter
import com.elvavio.android.student.util.onClick

import kotlinx.android.synthetic.main.layout_select_score_node_list.view.*

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

class StudentSelectScoreNodeListView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * This is called once a leaf is chosen, after the selector is hidden.
     */
    var listener: (() -> Unit)? = null
    /**
     * The node at index i was chosen on page i, so the list always ends at the deepest level that
     * has been picked.
     */
    val selectNodes = ArrayList<PracticeNode>()

    /**
     * titles and nodeListViews are parallel lists: the tab count comes from titles while the pages
     * come from nodeListViews, so every append or trim must touch both.
     */
    val adapter: StudentInnerPagerAdapter = StudentInnerPagerAdapter()
    private lateinit var commonNavigator: CommonNavigator

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_select_score_node_list, this)
        // Closing only hides the panel; the pages and selectNodes are kept for the next show().
        closeSelector.onClick {
            selectorContainer.visibility = View.GONE
        }
        // swallow clicks so they don't reach views beneath the selector
        selectorContainer.onClick {
        }

        commonNavigator = CommonNavigator(context)
        viewPager.adapter = adapter
        viewPager.offscreenPageLimit = 0

        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int = adapter.titles.size
            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val colorTransitionPagerTitleView = ColorTransitionPagerTitleView(context)
                colorTransitionPagerTitleView.normalColor = Color.parseColor("#303133")
                colorTransitionPagerTitleView.selectedColor = Color.parseColor("#FFD600")
                colorTransitionPagerTitleView.text = adapter.titles[index]
                colorTransitionPagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)
                // A tab tap only switches pages; the selection is not changed.
                colorTransitionPagerTitleView.onClick {
                    viewPager.setCurrentItem(index)
                }
                return colorTransitionPagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val linePagerIndicator = LinePagerIndicator(context)
                linePagerIndicator.mode = LinePagerIndicator.MODE_WRAP_CONTENT
                linePagerIndicator.setColors(Color.parseColor("#FFD600"))
                linePagerIndicator.lineHeight = ConvertUtils.dp2px(1f).toFloat()
                return linePagerIndicator
            }
        }

        tabLayout.navigator = commonNavigator
        // Binding makes the tab indicator follow pager scrolls and swipes.
        ViewPagerHelper.bind(tabLayout, viewPager)
    }

    /**
     * Each call appends another root page under the fixed title rather than replacing existing
     * pages.
     */
    fun setData(datas: List<PracticeNode>) {
        val practiceNodeListView = PracticeNodeListView(datas, context)
        adapter.nodeListViews.add(practiceNodeListView)
        adapter.titles.add("类型")
        setOnSingleItemClickListener(practiceNodeListView)
        refresh()
    }

    /**
     * The pager adapter and the navigator adapter are separate, so both must be notified after
     * titles or pages change.
     */
    fun refresh() {
        adapter.notifyDataSetChanged()
        commonNavigator.adapter.notifyDataSetChanged()
    }

    /**
     * Example: currentItem 1, selectNodes [a,b,c] and pages [p0,p1,p2,p3] leave selectNodes [a]
     * and pages [p0,p1], with two titles kept. The caller then adds the new pick as
     * selectNodes[1].
     */
    private fun clearSelectedAfterNewSelected() {
        val nodes = selectNodes.filterIndexed { index, _ ->
            index >= viewPager.currentItem
        }
        selectNodes.removeAll(nodes)

        val nodeListViews = adapter.nodeListViews.filterIndexed { index, practiceNodeListView ->
            if (index > viewPager.currentItem) {
                // The node objects belong to the data tree and can appear again on a fresh page,
                // so their flags are reset to avoid stale highlights.
                practiceNodeListView.nodes.forEach {
                    it.isSelected = false
                }
                practiceNodeListView.removeFromParent()
                practiceNodeListView.adapter.notifyDataSetChanged()
            }
            index > viewPager.currentItem
        }
        adapter.nodeListViews.removeAll(nodeListViews)

        // Dropped by position, as the pages are, so an earlier title of the same text stays.
        adapter.titles.subList(viewPager.currentItem + 1, adapter.titles.size).clear()
    }

    fun setOnSingleItemClickListener(typeNode: PracticeNodeListView) {
        typeNode.setOnSingleItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            // The handler assumes the tapped list is on the current page, since trimming is
            // measured from viewPager.currentItem.
            override fun onItemClick(nodesAdapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val node = nodesAdapter.getItem(position) as PracticeNode

                // Tapping the node that is already chosen keeps all deeper pages as they are.
                if (node.isSelected) return
                // This clears only the siblings on the same page; other levels keep their choices.
                nodesAdapter.data.forEach {
                    (it as? PracticeNode)?.isSelected = false
                }
                node.isSelected = true
                nodesAdapter.notifyDataSetChanged()
                // Trimming comes before add so the new node lands at index currentItem in
                // selectNodes.
                clearSelectedAfterNewSelected()
                selectNodes.add(node)
                if (node.childCategory.isNullOrEmpty()) {
                    selectorContainer.visibility = View.GONE
                    listener?.invoke()
                    // Refresh is still needed here because trimming may have removed pages and
                    // titles.
                    refresh()
                    return
                }
                val childCategory = node.childCategory!!

                val practiceNodeListView = PracticeNodeListView(childCategory, context)
                adapter.nodeListViews.add(practiceNodeListView)
                adapter.titles.add(node.name)
                setOnSingleItemClickListener(practiceNodeListView)
                refresh()
                // After refresh the new page exists, and count - 1 is its index, so the pager
                // moves to the child level.
                viewPager.currentItem = adapter.count - 1
            }
        })
    }

    fun setOnNodesSelectedListener(listener: (() -> Unit)?) {
        this.listener = listener
    }

    /**
     * This reports the inner panel, so it is false while the panel is GONE even if this view
     * itself is attached and visible.
     */
    override fun isShown(): Boolean {
        return selectorContainer.isShown
    }

    /**
     * The soft keyboard is hidden so it does not cover the panel.
     */
    fun show() {
        selectorContainer.visibility = View.VISIBLE
        KeyboardUtils.hideSoftInput(this)
    }

    fun dismiss() {
        selectorContainer.visibility = View.GONE
    }
}
