/*
 * A ResultCallback whose success and failure handlers both ignore their input, for calls whose
 * outcome is not needed.
 */
package com.elvavio.android.app.util

import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback

class DoNothtingResultCallback<T> : ResultCallback<T>() {
    override fun onResponse(result: Result<T>) {

    }

    override fun onFailure(code: Int, msg: String) {

    }
}
