/*
 * A page that shows a fixed list of PracticeNode items in a vertical RecyclerView. It inflates its
 * layout into itself and hands the list, unchanged, to its PracticeNodeAdapter, and callers react
 * to taps through setOnSingleItemClickListener.
 */
package com.elvavio.android.student.widget

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.teacher.PracticeNode
import com.elvavio.android.student.util.tryCatchRun

import kotlinx.android.synthetic.main.fragment_practice_node_list.view.*

@SuppressLint("ViewConstructor")
class PracticeNodeListView(
        val nodes: List<PracticeNode>, context: Context
) : FrameLayout(context) {

    // Public so the owner can refresh the rows after changing a node's isSelected flag.
    val adapter = PracticeNodeAdapter()

    init {
        LayoutInflater.from(context).inflate(R.layout.fragment_practice_node_list, this, true)

        // The layout manager is set before the adapter is bound, so the list can lay out as soon
        // as data arrives.
        recyclerView.layoutManager = LinearLayoutManager(context)
        tryCatchRun {
            adapter.bindToRecyclerView(recyclerView)
        }
        adapter.setNewData(nodes)
    }

    // Assigning null replaces any earlier listener, so taps are then ignored.
    fun setOnSingleItemClickListener(listener: BaseQuickAdapter.OnItemClickListener?) {
        adapter.onItemClickListener = listener
    }
}
