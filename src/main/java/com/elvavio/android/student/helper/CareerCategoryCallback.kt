/*
 * Maps each Career in the response to a CareerCategory of its stringified id and name and delivers
 * the list through dataCallback, while the base class routes failures.
 */
package com.elvavio.android.student.helper

import com.elvavio.android.app.model.Result
import com.elvavio.android.student.model.Career
import com.elvavio.android.student.model.CareerCategory
import com.elvavio.android.student.model.IReportJobModel

class CareerCategoryCallback(
    private val dataCallback: DataHelper.DataCallback<ArrayList<out IReportJobModel>>,
    callback: DataHelper.DataCallback<ArrayList<out IReportJobModel>>
) : DataHelper.DataHelperResultCallBack<List<Career>>(callback) {

    override fun onResponse(result: Result<List<Career>>) {
        val list = result?.data?.map { CareerCategory(it.id.toString(), it.name) }
        // Missing data yields an empty list, which is still reported as success.
        if (list != null) {
            dataCallback.onSuccess(ArrayList(list))
        } else {
            dataCallback.onSuccess(ArrayList())
        }
    }
}
