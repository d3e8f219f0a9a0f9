package com.elvavio.android.student.model

/**
 * @Description 获取简历的完成度和简历的上传时间
 */
class GetResumeCompletionDegreeResponse(
    val updateTime: Long,
    val completionDegree: Int,
)
