/*
 * Shows saved search keywords as horizontal chips and reports a tapped keyword by posting a
 * SearchEvent on EventBus. The keywords come from the SearchHistory singleton, which keeps them in
 * memory and mirrors every change into SharedPreferences through SPUtils. The history container is
 * made visible only when there are entries. The clear button empties both the store and the list.
 */
package com.lantabex.android.xiyou.student

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager
import com.blankj.utilcode.util.SPUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lantabex.android.xiyou.R
import com.jalsatix.android.bindTextView
import com.elvavio.android.student.util.onClick
import com.elvavio.android.student.util.setOnSingleItemClickListener
import org.greenrobot.eventbus.EventBus

class SearchHistoryFragment : Fragment() {
    private var searchHistoryAdapter: SearchHistoryAdapter? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_search_history, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        searchHistoryAdapter = SearchHistoryAdapter()
        searchHistoryAdapter?.bindToRecyclerView(requireView().findViewById(R.id.recyclerView))
        val layoutManager = ChipsLayoutManager.newBuilder(context).setOrientation(ChipsLayoutManager.HORIZONTAL).build()
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        searchHistoryAdapter?.setNewData(SearchHistory.instance.keywords)
        if (searchHistoryAdapter?.itemCount ?: 0 > 0) {
            requireView().findViewById<LinearLayout>(R.id.all).visibility = View.VISIBLE
        }
        searchHistoryAdapter?.setOnSingleItemClickListener { _, _, position ->
            searchHistoryAdapter?.getItem(position).let {
                EventBus.getDefault().post(SearchEvent(it))
            }

        }
        requireView().findViewById<ImageView>(R.id.clear_history).onClick {
            SearchHistory.instance.clear()
            searchHistoryAdapter?.setNewData(null)
            // INVISIBLE keeps the container's space in the layout, unlike GONE.
            requireView().findViewById<LinearLayout>(R.id.all).visibility = View.INVISIBLE
        }
    }

    /**
     * Built once, when instance is first touched, and loaded then from the stored string set.
     * Because the data persists as a set, the newest-first order is reliable only in memory; a
     * reload uses the set's iteration order.
     */
    class SearchHistory {
        private val keywordList = ArrayList<String>()

        init {
            keywordList.addAll(SPUtils.getInstance().getStringSet("keywords"))
        }

        companion object {
            val instance: SearchHistory = SearchHistory()
        }

        /**
         * Returns a copy, so callers cannot change the backing list.
         */
        val keywords: List<String>
            get() = keywordList.toList()

        /**
         * Moves a repeated keyword to the front instead of duplicating it, and caps the list at
         * 10. With ten entries a..j, adding k makes eleven, and removeAt(10) drops j.
         */
        fun addKeyword(keyword: String) {
            val indexOf = keywordList.indexOf(keyword)
            if (indexOf != -1) {
                keywordList.removeAt(indexOf);
            }
            keywordList.add(0, keyword)
            if (keywordList.size >= 11) {
                keywordList.removeAt(10)
            }
            SPUtils.getInstance().put("keywords", keywordList.toSet())
        }

        /**
         * Persists the empty set so the cleared state survives a restart.
         */
        fun clear() {
            keywordList.clear()
            SPUtils.getInstance().put("keywords", keywordList.toSet())

        }
    }

    class SearchHistoryAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.layout_searh_history_item) {
        override fun convert(helper: BaseViewHolder, item: String) {
            item.bindTextView(helper.itemView.findViewById<TextView>(R.id.name))
        }
    }
}
