package com.lantabex.android.xiyou.teacher

import java.io.Serializable

/**
 * One student's sign-in for a task: when, where (address parts and coordinates), how it went
 * (status, auditStatus, requestStatus) and the photos.
 */
class SignInStudent : Serializable {
    var id: Long? = null
    var studentId: Long? = null
    var taskId: Long? = null
    var username: String? = null
    var sid: String? = null
    var className: String? = null
    var icon: String? = null
    var status: Int? = null
    var auditStatus: Int? = null
    var requestStatus: Int? = null
    var type: Int? = null
    var signTime: Long? = null
    var province: String? = null
    var city: String? = null
    var district: String? = null
    var street: String? = null
    var lat: Double? = null
    var lng: Double? = null
    var signName: String? = null
    var picUrls: String? = null
}
