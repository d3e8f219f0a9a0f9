package com.elvavio.android.student.model

/**
 * @Description 获取岗位手册的模板
 */
class GetManualTemplateRequest(
    val taskId: Long,
    /**
     * 模板插件的key
     */
    val pluginKey: String,
)
