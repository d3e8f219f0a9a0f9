/*
 * Holds student sign-in head counts, each a Long that defaults to zero when never set.
 */
package com.lantabex.android.xiyou.teacher

class SignPeopleForApp {

    var normalNum: Long = 0L
    var waitAuditNum: Long = 0L
    var abnormalNum: Long = 0L
    var sumStudent: Long = 0L
    var needSignNumber: Long = 0L
    var hasSignNumber: Long = 0L
    var notSignInNumber: Long = 0L
    var numberOfInternships: Long = 0L
    var leaveNum: Long = 0L
}
