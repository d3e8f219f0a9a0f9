/*
 * Carries the extra profile fields a student fills in for one enrollment task.
 */
package com.elvavio.android.student.model

import com.elvavio.android.app.helper.CheckHelper

data class SupplementStudentInfoParam(
    val enrollTaskId: Long,
    val majorRank: String,
    val cetLevel: String,
    val ncreLevel: String,
    val nmtLevel: String,
    val position: String,
    val special: String,
    val homeAddress: String
) {

    /**
     * True when every text field is null or empty; enrollTaskId is not part of the check.
     */
    fun isEmpty(): Boolean {
        return CheckHelper.isAllTextNullOrEmpty(
            majorRank,
            cetLevel,
            ncreLevel,
            nmtLevel,
            position, special, homeAddress
        )
    }
}
