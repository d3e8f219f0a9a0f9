/*
 * Serializable value pairing a teacher's name with a role, plus an optional mobile number.
 */
package com.elvavio.android.student.model

import java.io.Serializable

data class Teacher(
    val roleName: String, val teacherName: String,
    val mobile: String? = null

) : Serializable
