package com.elvavio.android.student.model

/**
 * 需要填写的岗位手册
 */
class ManualConfig constructor(
    /**
     * 岗位手册的名称
     */
    val name: String,
    /**
     * 需要填写的人员姓名
     */
    val manager: String,
)
