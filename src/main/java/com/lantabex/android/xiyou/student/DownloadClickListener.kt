/*
 * Opens a download dialog for one UploadResource when its view is clicked. It passes the URL that
 * UrlUtil.getImageUrl builds from resPath, together with resName.
 */
package com.lantabex.android.xiyou.student

import android.view.View
import com.jalsatix.android.DialogUtil
import com.elvavio.android.student.model.UploadResource
import com.lantabex.android.xiyou.teacher.UrlUtil

internal class DownloadClickListener(
    private val resource: UploadResource,
    private val activity: OngoingTaskActivity
) : View.OnClickListener {
    override fun onClick(view: View) {
        DialogUtil.showDownLoad(activity.mThis!!, UrlUtil.getImageUrl(resource.resPath), resource.resName)
    }
}
