/*
 * Snapshots the list header and the current row into the activity's bitmap cache, keyed by adapter
 * position as a string with the header under "0", so the export can assemble a full image.
 */
package com.lantabex.android.xiyou.teacher

import com.blankj.utilcode.util.ImageUtils
import com.chad.library.adapter.base.BaseViewHolder

class HeaderCacheRunnable constructor(
    private val adapter: StatisticsActivity.StatisticsAdapter,
    private val helper: BaseViewHolder
) : Runnable {
    override fun run() {
        try {
            if (adapter.activity.bitmapCache["0"] == null) {
                adapter.activity.bitmapCache["0"] =
                    ImageUtils.view2Bitmap(adapter.activity.header)
            }
            // Existing entries are kept, so a row is captured only the first time this runs for
            // its position.
            if (adapter.activity.bitmapCache[helper.adapterPosition.toString()] == null) {
                val cache = ImageUtils.view2Bitmap(helper.itemView)
                if (cache != null) {
                    adapter.activity.bitmapCache[helper.adapterPosition.toString()] = cache
                }
            }
        } catch (e: Exception) {}
    }
}
