/*
 * Job category model: label1 returns label, and label2 always returns an empty string.
 */
package com.elvavio.android.student.model

/**
 * 岗位分类
 */
class JobCategory(val label: String) : IReportJobModel {
    override fun getLabel1(): String {
        return label
    }

    override fun getLabel2(): String {
        return ""
    }
}
