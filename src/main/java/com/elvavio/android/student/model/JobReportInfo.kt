/*
 * Mutable, serializable holder for the employment report form. Every field is nullable and starts
 * unset. Category choices are held as IReportJobModel implementations or enums, and Counterparts
 * supplies picker text through IPickerViewData.
 */
package com.elvavio.android.student.model

import com.bigkoo.pickerview.model.IPickerViewData
import java.io.Serializable
import java.util.Calendar

/**
 * 上报就业信息
 */
class JobReportInfo : Serializable {
    var company //公司信息
            : Company? = null
    var protocolNo //就业协议番号
            : String? = null
    var companyAdd //就业单位地址
            : String? = null
    var companyCode //单位代码
            : String? = null
    var companyContactMobile //单位联系人手机号
            : String? = null
    var companyContactEmail //单位联系人邮箱
            : String? = null
    var companyContactName //单位联系人姓名
            : String? = null
    var jobName //岗位名称
            : String? = null
    var startTime //签署时间
            : Calendar? = null
    var endTime //截止时间(预计离校时间/实际离校时间)
            : Calendar? = null
    var careerCategory //就业类别
            : CareerCategory? = null
    var industryCategory //所属行业
            : IndustryCategory? = null
    var companyCategory //单位性质
            : CompanyCategory? = null
    var jobCategory //岗位类别
            : JobCategory? = null
    /**
     * A val holding a list that is created empty with the object, so uploaded files are added and
     * removed in place rather than by swapping the list.
     */
    val upladedFiles = ArrayList<UploadFile>() //上传的文件
    var salary //薪资待遇(选填)
            : String? = null
    var counterparts //是否与基层单位对口
            : Counterparts? = null

    /**
     * Each constant pairs an integer code (1 for yes, 0 for no) with the text the picker shows
     * through getPickerViewText.
     */
    enum class Counterparts(val counterpartsInt: Int, val counterpartsTxt: String) :
        IPickerViewData {
        YES(1, "是") {
            override fun getPickerViewText(): String {
                return counterpartsTxt
            }
        },
        NO(0, "否") {
            override fun getPickerViewText(): String {
                return counterpartsTxt
            }
        };

    }
}
