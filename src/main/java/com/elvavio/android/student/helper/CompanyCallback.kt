/*
 * Turns one page of SiCompany search results into Company items built from name and credit_no. It
 * wraps them in PagedData with the server's totalRows and the requested pageNo, then reports
 * success, while the base class routes failures.
 */
package com.elvavio.android.student.helper

import com.elvavio.android.app.model.Result
import com.elvavio.android.student.model.Company
import com.elvavio.android.student.model.IReportJobModel
import com.elvavio.android.student.model.PagedData
import com.elvavio.android.student.model.SiCompany

class CompanyCallback(
    private val dataCallback: DataHelper.DataCallback<PagedData<out IReportJobModel>>,
    private val pageNo: Int,
    callback: DataHelper.DataCallback<PagedData<out IReportJobModel>>
) : DataHelper.DataHelperResultCallBack<ArrayList<SiCompany>>(callback) {

    override fun onResponse(result: Result<ArrayList<SiCompany>>) {
        val list = result.data?.map { Company(it.name, it.credit_no) }
        // Null data still reports success, as an empty page that keeps totalRows.
        if (list != null) {
            dataCallback.onSuccess(PagedData(result.totalRows, pageNo, ArrayList(list)))
        } else {
            dataCallback.onSuccess(PagedData(result.totalRows, pageNo, ArrayList()))
        }
    }
}
