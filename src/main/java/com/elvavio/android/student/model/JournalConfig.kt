package com.elvavio.android.student.model

/**
 * 需要填写的实习日志的 model
 */
class JournalConfig constructor(
    /**
     * 实习日志的名称
     */
    val name: String,
    /**
     * 需要填写的人员姓名
     */
    val manager: String,
    /**
     * 需要填写的时间
     */
    val days: String,
)
