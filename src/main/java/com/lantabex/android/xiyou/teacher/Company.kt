/*
 * Serializable company profile carrying its industry, scale, job count, contact and status data.
 * Only bizShortname can change after construction, and its getter returns bizName whenever
 * isTrimEmpty reports the stored short name as empty.
 */
package com.lantabex.android.xiyou.teacher

import com.jalsatix.android.isTrimEmpty
import java.io.Serializable

/**
 * Status values compared against this field include COMPANY_STATUS_DISABLE and
 * COMPANY_STATUS_REMOVE.
 */
class Company(
    /**
     * 企业logo地址
     */
    val bizLogoUrl: String,
    /**
     * 行业
     */
    val bizIndustryName: String,
    /**
     * 规模
     */
    val scaleRange: String,
    /**
     * 热门职位
     */
    val hotJobName: String?,
    /**
     * 总的在招岗位数量
     */
    val jobCount: Long?,
    /**
     * 企业名称
     */
    val bizName: String,
    /**
     * 商家主键id
     */
    val bizId: Long?,
    /**
     * 企业网址
     */
    val bizSite: String,
    /**
     * 企业地址
     */
    val bizAddress: String,
    /**
     * 企业简介
     */
    val bizDescription: String,
    /**
     * 状态
     */
    val status: Int,
    /**
     * 管理者id
     */
    val managerId: String?
): Serializable {
    /**
     * 短名称
     */
    var bizShortname: String? = null
        //为空时使用企业名称
        get() = if (field.isTrimEmpty()) bizName else field
}
