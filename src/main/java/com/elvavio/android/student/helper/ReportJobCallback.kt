/*
 * Treats any response to a job report submission as success and reports null to dataCallback,
 * while failures go through the base class.
 */
package com.elvavio.android.student.helper

import com.elvavio.android.app.model.Result

class ReportJobCallback(
    private val dataCallback: DataHelper.DataCallback<Any?>,
    callback: DataHelper.DataCallback<*>
) : DataHelper.DataHelperResultCallBack<Any?>(callback) {

    override fun onResponse(result: Result<Any?>) {
        dataCallback.onSuccess(null)
    }
}
