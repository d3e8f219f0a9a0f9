/*
 * Picker entry whose label is internshipTypeName, which may be null.
 */
package com.lantabex.android.xiyou.teacher

import com.bigkoo.pickerview.model.IPickerViewData

internal class PracticeType : IPickerViewData {
    var id: Int = 0
    var internshipTypeName: String? = null

    override fun getPickerViewText(): String? {
        return internshipTypeName
    }
}
