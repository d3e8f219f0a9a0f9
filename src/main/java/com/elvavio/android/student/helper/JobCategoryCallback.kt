/*
 * Wraps each category of a GetJobTrackingCategoryResponse in a JobCategory and delivers the list
 * through dataCallback, while failures reach the shared callback through the base class.
 */
package com.elvavio.android.student.helper

import com.elvavio.android.app.model.Result
import com.elvavio.android.student.model.GetJobTrackingCategoryResponse
import com.elvavio.android.student.model.IReportJobModel
import com.elvavio.android.student.model.JobCategory

class JobCategoryCallback(
    private val dataCallback: DataHelper.DataCallback<ArrayList<out IReportJobModel>>,
    callback: DataHelper.DataCallback<ArrayList<out IReportJobModel>>
) : DataHelper.DataHelperResultCallBack<GetJobTrackingCategoryResponse>(callback) {

    override fun onResponse(result: Result<GetJobTrackingCategoryResponse>) {
        val list = result?.data?.categories?.map { JobCategory(it) }
        // If result, data or categories is null, an empty list is still reported as success.
        if (list != null) {
            dataCallback.onSuccess(ArrayList(list))
        } else {
            dataCallback.onSuccess(ArrayList())
        }
    }
}
