package com.lantabex.android.xiyou.teacher

import com.bigkoo.pickerview.model.IPickerViewData
import java.io.Serializable

/**
 * A way of doing the practice (a mode a task group can use).
 */
class PracticeWay : IPickerViewData, Serializable {
    var id: Int = 0
    var name: String? = null

    override fun getPickerViewText(): String? = name
}
