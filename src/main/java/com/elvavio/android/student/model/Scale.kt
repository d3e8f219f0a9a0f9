/*
 * A selectable named option whose id may be null; selection starts false and can change.
 */
package com.elvavio.android.student.model

class Scale(
    val id: Int?,
    val name: String,
    var selected: Boolean = false
)
