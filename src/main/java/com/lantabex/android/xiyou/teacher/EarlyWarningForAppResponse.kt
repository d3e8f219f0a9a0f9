/*
 * Holds a list of named warning counts that also acts as one adapter item of view type 3.
 */
package com.lantabex.android.xiyou.teacher

import com.chad.library.adapter.base.entity.MultiItemEntity
import java.util.ArrayList

class EarlyWarningForAppResponse : ArrayList<EarlyWarningForAppResponse.EarlyWarningForApp>(), MultiItemEntity {

    // -1 marks a total that has not been computed yet
    var total = -1L
        get() {
            if (field != -1L) return field
            // The first read sums every entry's earlyWarningNum, so counts of 2, 5 and 3 give 10.
            // It then copies that sum into each entry's own total, and later reads return the
            // cached value.
            field = 0L
            for (earlyWarningForApp in this) {
                field += earlyWarningForApp.earlyWarningNum
            }
            for (earlyWarningForApp in this) {
                earlyWarningForApp.total = field
            }
            return if (field == -1L) 0L else field
        }

    override fun getItemType() = 3

    inner class EarlyWarningForApp {
        var earlyWarningNum: Long = 0
        var earlyWarningName: String? = null
        var total = 0L
    }
}
