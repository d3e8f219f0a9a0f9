/*
 * Holds one student's reply to an inspection. Every field is nullable, so any of them may be
 * absent.
 */
package com.lantabex.android.xiyou.teacher

import java.io.Serializable

/**
 * One student's answer to an inspection.
 */
class InspectionResult : Serializable {
    var id: Long? = null
    var realName: String? = null
    var nodeTitle: String? = null
    var sid: String? = null
    var icon: String? = null
    var status: Int? = null
    var type: Int? = null
    var auditStatus: Int? = null
    var photoUrl: String? = null
}
