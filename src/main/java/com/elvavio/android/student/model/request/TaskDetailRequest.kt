/*
 * Request for one task's detail by id; status defaults to null when omitted.
 */
package com.elvavio.android.student.model.request

data class TaskDetailRequest(val id: Long, val status: Int? = null)
