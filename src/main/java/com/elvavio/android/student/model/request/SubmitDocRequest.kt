/*
 * Holds attachment ids, task and group ids, material name and key for one submission.
 */
package com.elvavio.android.student.model.request

data class SubmitDocRequest (
    val attachIds : String ,
    val taskId: Long,
    val taskGroupId: Long,
    val materialName: String,
    val plugKey : String
)
