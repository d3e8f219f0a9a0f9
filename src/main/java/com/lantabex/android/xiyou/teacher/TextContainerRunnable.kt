/*
 * Places progress labels along a 0 to 100 scale inside a row's text container by giving each label
 * left padding. It then posts a fresh snapshot of the row into the activity's bitmap cache.
 */
package com.lantabex.android.xiyou.teacher

import android.widget.LinearLayout

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ImageUtils
import com.chad.library.adapter.base.BaseViewHolder

import java.util.ArrayList
import java.util.LinkedHashMap

class TextContainerRunnable constructor(
    private val adapter: StatisticsActivity.StatisticsAdapter,
    private val icons: LinkedHashMap<Float, Int>,
    private val textContainer: LinearLayout,
    private val helper: BaseViewHolder,
) : Runnable {
    override fun run() {
        // Keys are visited in reverse insertion order, and index maps the first visited key to
        // child childCount - size, moving one child right each step.
        var index = icons.keys.size - 1
        val targetKeys = ArrayList<Float>()
        icons.keys.forEach {
            targetKeys.add(0, it)
        }
        var margin = 0
        // Shift each label towards its progress offset without overlapping the labels before it
        targetKeys.forEach {
            val target = (textContainer.getChildAt(textContainer.childCount - index - 1))
            val basePadding = ConvertUtils.dp2px(40f)
            val extrasPadding = ConvertUtils.dp2px(30f)
            // Keys are treated as percentages of the width left after both paddings, and margin is
            // the right edge of the labels placed so far.
            val ratio = (textContainer.width - basePadding - extrasPadding) * 1f / 100f
            val wantedWidth = (ratio * it).toInt() + basePadding
            val extrasWidth = wantedWidth - target.width
            // With 1 px per dp, width 370 and labels 60 wide: key 50 wants right edge 190, so
            // padding 130 and margin 190; key 55 wants 205, below 250, so padding 0.
            var shouldPadding = if (wantedWidth < margin + target.width) {
                0
            } else {
                extrasWidth - margin
            }
            margin += (shouldPadding + target.width)
            if (shouldPadding < 0) {
                shouldPadding = 0
            }
            target.setPadding(shouldPadding, 0, 0, 0)
            index--
        }
        textContainer.post(object : Runnable {
            override fun run() {
                try {
                    // The previous bitmap for this position is recycled before the new snapshot
                    // replaces it.
                    if (adapter.activity.bitmapCache[helper.adapterPosition.toString()] != null) {
                        val oldCache = adapter.activity.bitmapCache[helper.adapterPosition.toString()]
                        oldCache?.recycle()
                    }
                    val cache = ImageUtils.view2Bitmap(helper.itemView)
                    if (cache != null) {
                        adapter.activity.bitmapCache[helper.adapterPosition.toString()] = cache
                    }
                } catch (e: Exception) {
                }
            }
        })
    }
}
