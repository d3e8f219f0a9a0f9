/*
 * Asks the user to confirm a download and, on confirmation, passes the URL to the system
 * DownloadManager and shows a toast saying whether the request was queued.
 */
package com.jalsatix.android

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.R

object DialogUtil {
    fun showDownLoad(activity: Activity, url: String, name: String?) {
        val build = AlertDialog.Builder(activity)
        build.setTitle(R.string.download_file)
        build.setMessage(R.string.download_message)
        build.setPositiveButton(R.string.download) { _, _ ->
            val downloadManager = activity.getSystemService(Context.DOWNLOAD_SERVICE) as? DownloadManager
            val uri = Uri.parse(url)
            val request = DownloadManager.Request(uri)
            //设置下载通知栏的显示方式和标题
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            request.setTitle(name)
            // enqueue returns the new download id, which goes unused; the start toast is shown
            // once it returns.
            downloadManager?.enqueue(request)?.apply {
                ToastUtils.showShort("开始下载,请前往通知栏查看下载进度!")
            }
            downloadManager ?: ToastUtils.showShort("下载失败,请重试!")
        }
        build.setNegativeButton(R.string.cancel, null)
        build.show()

    }
}
