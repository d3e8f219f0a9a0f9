package com.lantabex.android.xiyou.student

import android.view.View
import com.jalsatix.android.DialogUtil

/**
 * Opens the download dialog for one uploaded resource, using its url and resName.
 */
internal class ResourceClickListener (private val resource: StudentTaskResponse.UploadResource, private val activity: StopedTaskActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        DialogUtil.showDownLoad(
            activity.mThis!!, resource.url, resource.resName
        )
    }
}
