/*
 * Toggles a progress statistics group row between expanded and collapsed in the statistics
 * adapter.
 */
package com.lantabex.android.xiyou.teacher

import android.view.View

import com.chad.library.adapter.base.BaseViewHolder

class ProgressGroupClickListener(
    private val adapter: StatisticsActivity.StatisticsAdapter,
    private val helper: BaseViewHolder,
    private val data: ProgressStatisticsGroup
) : View.OnClickListener {
    override fun onClick(view: View) {
        // The position is read at click time, so it reflects rows shifted by earlier expansions.
        val pos = helper.adapterPosition
        if (data.isExpanded) {
            adapter.collapse(pos)
        } else {
            adapter.expand(pos)
        }
    }
}
