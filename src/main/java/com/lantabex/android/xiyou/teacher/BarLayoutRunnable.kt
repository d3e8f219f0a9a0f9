/*
 * Lays out three bar views in a list row by setting their bounds directly, then redraws the row.
 */
package com.lantabex.android.xiyou.teacher

import android.view.View

import com.chad.library.adapter.base.BaseViewHolder

class BarLayoutRunnable constructor(
    private val has: View,
    private val no: View,
    private val excellent: View,
    private val data: JournalCountForApp,
    private val step: Float,
    private val helper: BaseViewHolder,
) : Runnable {
    override fun run() {
        has.bottom = 360
        no.bottom = 360
        excellent.bottom = 360
        // Each bar keeps bottom 360 and rises by step times its count, so step 2.5 and count 40
        // give top 260; the Int cast truncates any fraction.
        has.top = 360 - (step * data.hasCorrectNum).toInt()
        no.top = 360 - (step * data.notCorrectNum).toInt()
        excellent.top = 360 - (step * data.pushExcellentNum).toInt()
        helper.itemView.invalidate()
    }
}
