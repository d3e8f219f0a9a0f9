/*
 * Serializable company record with a required job list, a nullable selectedJobs list and nullable
 * text fields; isExpand and jobName are mutable and start as false and null.
 */
package com.elvavio.android.student.model

import java.io.Serializable

data class CompanyVO(
    val address: String? ,
    val contact: String? ,
    val cooperateDate: String? ,
    val jobs: List<JobVO> ,
    val selectedJobs: List<JobVO>? ,
    val name: String? ,
    val salary: String? ,
    val tel: String? ,
    val info: String? ,
    val ps: String? ,
    var isExpand:Boolean = false,
    var jobName: String? = null
):Serializable
