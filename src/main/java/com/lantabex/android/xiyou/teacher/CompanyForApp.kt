/*
 * Mutable holder for an industry name with its company and job counts.
 */
package com.lantabex.android.xiyou.teacher

class CompanyForApp {
    /**
     *  企业数目
     */
    var companyNums: Long = 0
    /**
     *  企业行业
     */
    var nodeName: String? = null
    /**
     * 招聘数量
     */
    var totals: Long = 0
}
