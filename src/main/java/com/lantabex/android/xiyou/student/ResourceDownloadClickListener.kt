/*
 * Opens the download dialog for one attached resource.
 */
package com.lantabex.android.xiyou.student

import android.view.View
import com.jalsatix.android.DialogUtil
import com.elvavio.android.student.model.UploadResource
import com.lantabex.android.xiyou.teacher.UrlUtil

class ResourceDownloadClickListener(private val resource: UploadResource, private val activity: FinishedTaskActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The URL is built from resPath and the resource's name is passed along with it. This
        // throws if the activity's mThis is null.
        DialogUtil.showDownLoad(activity.mThis!!, UrlUtil.getImageUrl(resource.resPath), resource.resName)
    }

}
