package com.lantabex.android.xiyou.student

import android.view.View
import com.jalsatix.android.DialogUtil

/**
 * Opens the download dialog for one task resource, using the resource's own url and name.
 */
class ResourceDownloadClickListener(private val resource: StudentTaskResponse.UploadResource, private val activity: FinishedTaskActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        DialogUtil.showDownLoad(activity.mThis!!, resource.url, resource.resName)
    }

}
