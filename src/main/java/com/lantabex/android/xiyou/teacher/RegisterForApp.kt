/*
 * Holds a node name together with two counts, totals and regNums.
 */
package com.lantabex.android.xiyou.teacher

public class RegisterForApp {
    var nodeName: String?= null
    var totals: Long = 0
    var regNums: Long = 0
}
