/*
 * Serializable contract that gives the report job page two optional labels.
 */
package com.elvavio.android.student.model

import java.io.Serializable

/**
 * 上报就业信息页的 model 接口定义
 */
interface IReportJobModel : Serializable {
    fun getLabel1(): String?
    fun getLabel2(): String?
}
