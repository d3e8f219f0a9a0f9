/*
 * Reports whether the response's schoolRecruitmentJob flag is set, and forwards failures with
 * their code and message unchanged.
 */
package com.elvavio.android.student.helper

import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.student.model.HaveSchoolRecruitmentJobResponse

class SchoolRecruitStatusCallback(
    private val callback: DataHelper.DataCallback<Boolean>
) : ResultCallback<HaveSchoolRecruitmentJobResponse>() {

    override fun onResponse(result: Result<HaveSchoolRecruitmentJobResponse>) {
        // A null result, data or flag is reported as false, not as a failure.
        callback.onSuccess(result?.data?.schoolRecruitmentJob ?: false)
    }

    override fun onFailure(code: Int, msg: String) {
        callback.onFailure(code, msg)
    }
}
