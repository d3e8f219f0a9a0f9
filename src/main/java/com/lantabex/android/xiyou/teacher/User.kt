package com.lantabex.android.xiyou.teacher

import java.io.Serializable

/**
 * A user's profile as the server gives it (user info, personal info, and the user of a login
 * envelope). status 4 means the user must still set a password; userType 1 is a teacher, 2 and 5
 * students. birthday is in milliseconds, gender 0, 1 or 2.
 */
class User : Serializable {
    var id: String? = null
    var userId: String? = null
    var name: String? = null
    var realName: String? = null
    var nickName: String? = null
    var nickname: String? = null
    var icon: String? = null
    var avatar: String? = null
    var mobile: String? = null
    var cellphone: String? = null
    var email: String? = null
    var schoolName: String? = null
    var nodeTitle: String? = null
    var className: String? = null
    var sid: String? = null
    var major: String? = null
    var degree: String? = null
    var gender: Int? = null
    var birthday: Long? = null
    var employeeId: String? = null
    var status: Int? = null
    var userType: Int? = null
    var token: String? = null
    var roleIdList: List<Long>? = null
}
