/*
 * Maps each Industry in the response to an IndustryCategory of its stringified id and name and
 * delivers the list through dataCallback, while the base class forwards failures.
 */
package com.elvavio.android.student.helper

import com.elvavio.android.app.model.Result
import com.elvavio.android.student.model.Industry
import com.elvavio.android.student.model.IndustryCategory
import com.elvavio.android.student.model.IReportJobModel

class IndustryCategoryCallback(
    private val dataCallback: DataHelper.DataCallback<ArrayList<out IReportJobModel>>,
    callback: DataHelper.DataCallback<ArrayList<out IReportJobModel>>
) : DataHelper.DataHelperResultCallBack<List<Industry>>(callback) {

    override fun onResponse(result: Result<List<Industry>>) {
        val list = result.data?.map { IndustryCategory(it.id.toString(), it.name) }
        // A null data payload gives an empty list, which is still reported as success.
        if (list != null) {
            dataCallback.onSuccess(ArrayList(list))
        } else {
            dataCallback.onSuccess(ArrayList())
        }
    }
}
