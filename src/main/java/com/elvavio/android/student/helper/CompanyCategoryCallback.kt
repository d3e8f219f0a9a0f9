/*
 * Wraps each category of a GetJobTrackingCategoryResponse in a CompanyCategory and delivers the
 * list on success, while failures reach the shared callback through the base class.
 */
package com.elvavio.android.student.helper

import com.elvavio.android.app.model.Result
import com.elvavio.android.student.model.CompanyCategory
import com.elvavio.android.student.model.GetJobTrackingCategoryResponse
import com.elvavio.android.student.model.IReportJobModel

class CompanyCategoryCallback(
    private val dataCallback: DataHelper.DataCallback<ArrayList<out IReportJobModel>>,
    callback: DataHelper.DataCallback<ArrayList<out IReportJobModel>>
) : DataHelper.DataHelperResultCallBack<GetJobTrackingCategoryResponse>(callback) {

    override fun onResponse(result: Result<GetJobTrackingCategoryResponse>) {
        val list = result?.data?.categories?.map { CompanyCategory(it) }
        // If result, data or categories is null, an empty list is still reported as success.
        if (list != null) {
            dataCallback.onSuccess(ArrayList(list))
        } else {
            dataCallback.onSuccess(ArrayList())
        }
    }
}
