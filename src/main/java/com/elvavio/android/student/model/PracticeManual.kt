/*
 * Describes one manual by its name and key, with an optional template upload that defaults to
 * null.
 */
package com.elvavio.android.student.model

data class PracticeManual(
    val name: String,
    val template: UploadResource? = null,
    val key: String,
)
