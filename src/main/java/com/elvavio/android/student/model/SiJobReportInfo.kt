package com.elvavio.android.student.model

import java.util.ArrayList

/**
 * Holds one reported work unit. Only protocolNo and attacheResources may be null; every other
 * field must be present when the object is built.
 */
class SiJobReportInfo(
    /*上报单位ID*/
    val logId: Int,
    /*单位统一社会信用代码*/
    val creditCode: String,
    /*是否小微企业*/
    val bizCategory: String,
    /*单位名称*/
    val bizName: String,
    /*单位地址*/
    val bizAddress: String,
    /*行业领域名称*/
    val industryName: String,
    /*开始日期*/
    val startTime: Long,
    /*结束日期*/
    val endTime: Long,
    /*联系人*/
    val contactName: String,
    /*联系人电话*/
    val contactTel: String,
    val contactEmail: String,
    /*岗位类别名称*/
    val jobCategoryName: String,
    /*岗位名称*/
    val jobName: String,
    /*补助标准*/
    val salary: Float,
    /*是否是对应专业*/
    val isCounterpart: String,
    /*企业类别*/
    val category: String,
    /*协议书编号*/
    val protocolNo: String?,
    val attacheResources: ArrayList<UploadResource>?,
) {

}
