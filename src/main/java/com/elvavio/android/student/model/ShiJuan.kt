/*
 * Pairs an optional URL with an optional score kept as text.
 */
package com.elvavio.android.student.model

class ShiJuan(
    val url: String?,
    val score: String?,
)
