/*
 * Holds an Android release's version, force flag, description, APK name and build number.
 */
package com.lantabex.android.xiyou.teacher

class Version(
    val androidVersion: String,
    var force: Boolean,
    val description: String,
    val apkFileName: String,
    val buildNumber: Int
)
