package com.elvavio.android.student.util

import android.content.Context

/**
 * The app's label followed by its version name, e.g. "习柚 V2.3.0".
 */
fun Context.getAppNameWithVersion(): String {
    val name = applicationInfo.loadLabel(packageManager).toString()
    val version = try {
        packageManager.getPackageInfo(packageName, 0).versionName ?: ""
    } catch (e: Exception) {
        ""
    }
    return if (version.isEmpty()) name else "$name V$version"
}
