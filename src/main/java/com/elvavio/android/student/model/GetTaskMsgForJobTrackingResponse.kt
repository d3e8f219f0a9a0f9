package com.elvavio.android.student.model

/**
 * @Description 岗位跟踪：职业规划报告
 */
class GetTaskMsgForJobTrackingResponse(
    /**
     * 联系人的名字
     */
    val contactName: String?,
    /**
     * 联系人的电话
     */
    val contactTel: String?,

    /**
     * 基地名称
     */
    val baseName: String?,

    /**
     * 基地的地址
     */
    val address: String?,

    /**
     * 联系人的邮箱
     */
    val contactEmail: String?,
)
