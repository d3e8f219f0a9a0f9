/*
 * Starts asynchronous requests on Si.service, each with a callback that turns the raw result into
 * app models for the caller's DataCallback, and returns nothing. Most methods pass the same
 * DataCallback twice: once as the typed success target and once to DataHelperResultCallBack, which
 * forwards failures unchanged. The two status methods use ResultCallback subclasses that forward
 * failures themselves.
 */
package com.elvavio.android.student.helper

import com.jalsatix.android.Si
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.student.model.IReportJobModel
import com.elvavio.android.student.model.JobReportInfo
import com.elvavio.android.student.model.OnlineResume
import com.elvavio.android.student.model.PagedData

class DataHelper {

    /**
     * Receives a request's outcome: converted data through onSuccess, or an error code and message
     * through onFailure.
     */
    interface DataCallback<T> {

        fun onSuccess(data: T)

        fun onFailure(code: Int, msg: String)
    }

    /**
     * Shares failure forwarding across result callbacks, so subclasses only implement onResponse.
     * The callback is star-projected so it can hold any DataCallback, which works because
     * onFailure never uses the type parameter.
     */
    abstract class DataHelperResultCallBack<T>(val callback: DataCallback<*>) : ResultCallback<T>() {

        override fun onFailure(code: Int, msg: String) {
            callback.onFailure(code, msg)
        }
    }

    companion object {

        fun getJobCategory(callback: DataCallback<ArrayList<out IReportJobModel>>) {
            Si.service.getJobTrackingCategory().enqueue(
                JobCategoryCallback(
                    callback,
                    callback
                )
            )
        }

        fun getCompany(
            keyword: String,
            pageNo: Int,
            callback: DataCallback<PagedData<out IReportJobModel>>
        ) {
            // pageNo goes both to the search and to CompanyCallback, so the returned PagedData is
            // labelled with the page that was requested.
            Si.service.searchBiz(keyword, pageNo)
                .enqueue(CompanyCallback(callback, pageNo, callback))
        }

        fun getCompanyCategory(callback: DataCallback<ArrayList<out IReportJobModel>>) {
            Si.service.getBizCategory().enqueue(CompanyCategoryCallback(callback, callback))
        }

        fun getIndustryCategory(callback: DataCallback<ArrayList<out IReportJobModel>>) {
            Si.service.listIndustry().enqueue(IndustryCategoryCallback(callback, callback))
        }

        fun getCareerCategory(callback: DataCallback<ArrayList<out IReportJobModel>>) {
            Si.service.listCareer().enqueue(CareerCategoryCallback(callback, callback))
        }

        fun getMyJobs(callback: DataCallback<ArrayList<JobReportInfo>>) {
            Si.service.queryUserJobTrackingList().enqueue(MyJobsCallback(callback, callback))
        }

        fun reportJob(reportInfo: JobReportInfo, callback: DataCallback<Any?>) {
            // Every field read with !! must be set before calling, or a NullPointerException is
            // thrown before any request is enqueued.
            Si.service.insertJobReport(
                reportInfo.jobCategory!!.label,
                reportInfo.company?.name!!,
                reportInfo.companyCategory!!.label,
                reportInfo.companyCode!!,
                reportInfo.companyAdd!!,
                reportInfo.industryCategory!!.path,
                reportInfo.industryCategory!!.label,
                reportInfo.startTime!!.timeInMillis,
                reportInfo.endTime!!.timeInMillis,
                reportInfo.companyContactName!!,
                reportInfo.companyContactMobile!!,
                reportInfo.companyContactEmail!!,
                reportInfo.careerCategory!!.path,
                reportInfo.careerCategory!!.path,
                reportInfo.careerCategory!!.label,
                reportInfo.jobName!!,
                reportInfo.salary!!,
                reportInfo.counterparts!!.counterpartsInt,
                reportInfo.protocolNo,
                reportInfo.upladedFiles.filter { it.uploadResource?.id != null }
                    .map { it.uploadResource!!.id }.joinToString(",")
            ).enqueue(ReportJobCallback(callback, callback))
        }

        fun getSchoolRecruitStatus(callback: DataCallback<Boolean>) {
            Si.service.haveSchoolRecruitmentJob().enqueue(SchoolRecruitStatusCallback(callback))
        }

        fun getOnlineResume(callback: DataCallback<OnlineResume>) {
            Si.service.getResumeCompletionDegree().enqueue(OnlineResumeCallback(callback))
        }
    }
}
