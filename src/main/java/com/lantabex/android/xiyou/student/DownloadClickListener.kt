package com.lantabex.android.xiyou.student

import android.view.View
import com.jalsatix.android.DialogUtil

/**
 * Opens the download dialog for one task resource; the activity's mThis must be set before a
 * click, or the !! throws.
 */
internal class DownloadClickListener(
    private val resource: StudentTaskResponse.UploadResource,
    private val activity: OngoingTaskActivity
) : View.OnClickListener {
    override fun onClick(view: View) {
        DialogUtil.showDownLoad(activity.mThis!!, resource.url, resource.resName)
    }
}
