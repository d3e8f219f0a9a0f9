/*
 * Holds three read-only sign-in settings as strings: manager, way, days.
 */
package com.elvavio.android.student.model

class SignInConfig(
    /*签到负责人*/
    val manager: String,
    /*签到方式*/
    val way: String,
    /*签到日期*/
    val days: String,
) {
}
