/*
 * Enrollment task carrying Long window start and end times plus the student's task status.
 */
package com.elvavio.android.student.model.response

data class Enroll(
    val enrollTaskId: Long,
    val title: String,
    val enrollStartTime: Long,
    val enrollEndTime: Long,
    val taskStudentStatus: Int,
    /**
     * 如果能够编辑则为 true
     */
    val editable: Boolean
)
