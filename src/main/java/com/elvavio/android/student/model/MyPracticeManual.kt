/*
 * Serializable manual entry; as a data class, equality compares name, count and plugin key.
 */
package com.elvavio.android.student.model

import java.io.Serializable

data class MyPracticeManual(
    val manualName: String,
    val manualCount: Int,
    val pluginKey: String,
) : Serializable
