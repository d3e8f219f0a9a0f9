/*
 * Passes eight display values to the base task and adds a nullable company list and maximumChoice.
 */
package com.elvavio.android.student.model

class TaskApplyVO(
    id: Long,
    color: Int,
    startTime: String,
    finishTime: String,
    status: String,
    title: String,
    editable: Boolean,
    headerBackground: Int,
    // 企业信息列表
    val companies: List<CompanyVO>?,
    val maximumChoice: Int
) : TaskVo(id, color, startTime, finishTime, status, title, editable, headerBackground) {

}
