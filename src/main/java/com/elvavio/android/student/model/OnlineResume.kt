package com.elvavio.android.student.model

/**
 * @Description 获取简历的完成度和简历的上传时间
 */
class OnlineResume (
    /**
     * 简历的完成度
     */
    val progress: Int,

    /**
     * 简历的上次更新时间（修改时间）
     */
    val updateTime: Long,
)
