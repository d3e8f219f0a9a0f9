/*
 * Receives log lines from HttpLoggingInterceptor and appends each one to a SiDataAdapter.
 */
package com.elvavio.android.base

import androidx.recyclerview.widget.RecyclerView
import com.lantabex.android.xiyou.R
import com.elvavio.android.app.adapter.SiDataAdapter
import com.elvavio.android.student.helper.HttpLoggingInterceptor

internal class SiDataLogListener(
        private val activity: BaseActivity,
        private val siDataAdapter: SiDataAdapter
) :
        HttpLoggingInterceptor.OnLoggingListener {
    override fun onLogging(message: String) {
        // The adapter update is posted through the RecyclerView so it runs on the UI thread. The
        // view is looked up again for every message.
        activity.findViewById<RecyclerView>(R.id.siDataListRecyclerView).post {
            siDataAdapter.addData(message)
        }
    }
}
