/*
 * Converts a resume-completion response into an OnlineResume holding the completion degree and
 * update time, and forwards failures with their code and message unchanged.
 */
package com.elvavio.android.student.helper

import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.student.model.GetResumeCompletionDegreeResponse
import com.elvavio.android.student.model.OnlineResume

class OnlineResumeCallback(
    private val callback: DataHelper.DataCallback<OnlineResume>
) : ResultCallback<GetResumeCompletionDegreeResponse>() {

    override fun onResponse(result: Result<GetResumeCompletionDegreeResponse>) {
        // Missing data still succeeds, with degree 0 and update time 0L.
        callback.onSuccess(
            OnlineResume(
                result?.data?.completionDegree ?: 0,
                result?.data?.updateTime ?: 0L
            )
        )
    }

    override fun onFailure(code: Int, msg: String) {
        callback.onFailure(code, msg)
    }
}
