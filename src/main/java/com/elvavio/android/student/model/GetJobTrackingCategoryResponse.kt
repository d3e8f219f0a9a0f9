package com.elvavio.android.student.model

/**
 * @Description 岗位跟踪需要展示的分类
 */
class GetJobTrackingCategoryResponse(
    /**
     * 类型的字段名称
     */
    val categories: ArrayList<String>?,
)
