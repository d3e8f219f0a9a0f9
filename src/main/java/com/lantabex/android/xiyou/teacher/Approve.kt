package com.lantabex.android.xiyou.teacher

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * One request awaiting (or past) approval: a leave, a task change, a score or a sign-in, with
 * who asked, when, where (sign-ins) and the approval trail. Times are in milliseconds.
 */
class Approve : Serializable {
    var applyId: Long = 0
    var applyType: Int? = null
    var applyUserId: Long? = null
    var taskId: Long? = null
    var taskname: String? = null
    var username: String? = null
    var sid: String? = null
    var className: String? = null
    var icon: String? = null
    var nodeTitle: String? = null
    var auditStatus: Int? = null
    var auditReason: String? = null
    var applyReason: String? = null
    var applyTime: Long? = null
    var leaveStart: Long = 0
    var leaveOver: Long = 0
    var score: Int? = null
    var url: String? = null
    var signTime: Long? = null
    var type: String? = null
    var lat: Double? = null
    var lng: Double? = null
    var province: String? = null
    var city: String? = null
    var district: String? = null
    var street: String? = null
    var signName: String? = null
    var photoUrl: String? = null
    var attachesId: String? = null
    var nextAuditUserName: String? = null
    var companyName: String? = null
    var address: String? = null
    // A change request: each changed item and what it was before.
    var contactTel: String? = null
    var formerContactTel: String? = null
    var contactName: String? = null
    var formerContactName: String? = null
    var modeName: String? = null
    var formerModeName: String? = null
    var changedDate: String? = null
    var formerTaskTimeRange: String? = null
    var addr: String? = null
    var formerAddr: String? = null
    var baseName: String? = null
    var formerBaseName: String? = null
    var approvalLogs: MutableList<Log>? = null

    // A request is known by its id and type, so the copy that a detail screen posts finds its row.
    override fun equals(other: Any?): Boolean {
        return other is Approve && other.applyId == applyId && other.applyType == applyType
    }

    override fun hashCode(): Int {
        return applyId.hashCode() * 31 + (applyType ?: 0)
    }

    /**
     * One step of the approval trail: who, the outcome (1 passed, 2 rejected, 3 not passed,
     * other values pending) and when (milliseconds, 0 when not yet).
     */
    class Log(val name: String, val status: Int, val time: Long) : Serializable {
        fun timeToString(): String {
            if (time <= 0) return ""
            return SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(time))
        }
    }
}
