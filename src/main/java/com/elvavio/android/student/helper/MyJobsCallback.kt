/*
 * Rebuilds the user's submitted job reports from SiJobReportInfo records into JobReportInfo
 * objects, the same form DataHelper.reportJob reads when sending one. It delivers them through
 * dataCallback, while failures go through the base class.
 */
package com.elvavio.android.student.helper

import com.elvavio.android.app.model.Result
import com.elvavio.android.student.model.CareerCategory
import com.elvavio.android.student.model.Company
import com.elvavio.android.student.model.CompanyCategory
import com.elvavio.android.student.model.IndustryCategory
import com.elvavio.android.student.model.JobCategory
import com.elvavio.android.student.model.JobReportInfo
import com.elvavio.android.student.model.SiJobReportInfo
import com.elvavio.android.student.model.UploadFile

import java.text.DecimalFormat
import java.util.Calendar

class MyJobsCallback(
    private val dataCallback: DataHelper.DataCallback<ArrayList<JobReportInfo>>,
    callback: DataHelper.DataCallback<ArrayList<JobReportInfo>>
) : DataHelper.DataHelperResultCallBack<ArrayList<SiJobReportInfo>>(callback) {

    override fun onResponse(result: Result<ArrayList<SiJobReportInfo>>) {
        val list = result.data?.map { siJobReportInfo ->
            JobReportInfo().also { info ->
                info.jobCategory = JobCategory(siJobReportInfo.category)
                info.company = Company(siJobReportInfo.bizName, siJobReportInfo.creditCode)
                info.companyCategory = CompanyCategory(siJobReportInfo.bizCategory)
                info.companyCode = siJobReportInfo.creditCode
                info.companyAdd = siJobReportInfo.bizAddress
                info.industryCategory = IndustryCategory("123", siJobReportInfo.industryName)
                // Start and end time each get their own Calendar instance, set from the record's
                // epoch milliseconds.
                info.startTime = Calendar.getInstance().also { it.timeInMillis = siJobReportInfo.startTime }
                info.endTime = Calendar.getInstance().also { it.timeInMillis = siJobReportInfo.endTime }
                info.companyContactName = siJobReportInfo.contactName
                info.companyContactMobile = siJobReportInfo.contactTel
                info.companyContactEmail = siJobReportInfo.contactEmail
                info.careerCategory = CareerCategory("123", siJobReportInfo.jobCategoryName)
                info.jobName = siJobReportInfo.jobName
                // The pattern "###.##" uses no grouping and keeps at most two fraction digits,
                // dropping trailing zeros: 3000.0 gives "3000" and 1234.567 gives "1234.57".
                info.salary = DecimalFormat("###.##").format(siJobReportInfo.salary)
                // A zero flag maps to NO and any other value maps to YES. valueOf needs the
                // Counterparts constants to be named exactly so, or it throws
                // IllegalArgumentException.
                info.counterparts = JobReportInfo.Counterparts.valueOf(if (siJobReportInfo.isCounterpart.toInt() == 0) "NO" else "YES")
                info.protocolNo = siJobReportInfo.protocolNo
                if (siJobReportInfo.attacheResources != null) {
                    info.upladedFiles.addAll(siJobReportInfo.attacheResources.map {
                        // Each attached resource becomes an UploadFile created with true and
                        // holding that resource. Its path joins lisitPath and resPath with no
                        // separator added.
                        UploadFile(true).also { file ->
                            file.uploadResource = it
                            file.path = "${it.lisitPath}${it.resPath}"
                        }
                    })
                }

            }
        }
        if (list != null) {
            // Null data yields an empty list, which is still reported as success.
            dataCallback.onSuccess(ArrayList(list))
        } else {
            dataCallback.onSuccess(ArrayList())
        }
    }
}
