/*
 * Wraps one enrollment task; enroll is null when the response carries none.
 */
package com.elvavio.android.student.model.response

data class GetEnrollTopTaskResponse(
    val enroll: Enroll?
)
