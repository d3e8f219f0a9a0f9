package com.elvavio.android.app.helper

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.R
import com.jalsatix.android.Si
import com.elvavio.android.student.model.UploadResource
import com.elvavio.android.app.ui.BindPhoneForSchoolInfoActivity

object DialogHelper {

    /**
     * Downloads an uploaded file with the system download manager, after a confirming dialog
     * unless confirm is false. The address is the resource's lisitPath (the server root) plus
     * its resPath; without a lisitPath the server root comes from Si.baseUrl.
     */
    fun showDownLoad(context: Context, resource: UploadResource?, confirm: Boolean = true) {
        val path = resource?.resPath
        if (resource == null || path.isNullOrEmpty()) {
            ToastUtils.showShort("文件不存在!")
            return
        }
        val url = if (path.startsWith("http://") || path.startsWith("https://")) {
            path
        } else {
            val root = resource.lisitPath
                ?: Si.baseUrl.substring(0, Si.baseUrl.length - 1).replace("/api", "")
            root.trimEnd('/') + "/" + path.trimStart('/')
        }
        val name = resource.resName ?: path.substringAfterLast('/')
        if (!confirm) {
            download(context, url, name)
            return
        }
        AlertDialog.Builder(context)
            .setTitle(R.string.download_file)
            .setMessage(R.string.download_message)
            .setPositiveButton(R.string.download) { _, _ -> download(context, url, name) }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    private fun download(context: Context, url: String, name: String) {
        val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as? DownloadManager
        if (downloadManager == null) {
            ToastUtils.showShort("下载失败,请重试!")
            return
        }
        val request = DownloadManager.Request(Uri.parse(url))
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        request.setTitle(name)
        downloadManager.enqueue(request)
        ToastUtils.showShort("开始下载,请前往通知栏查看下载进度!")
    }

    /**
     * A notice about the task (e.g. why an action is not allowed now) with one button to close it.
     */
    fun showTaskMessage(activity: Activity?, msg: String) {
        if (activity == null || activity.isFinishing) return
        AlertDialog.Builder(activity)
            .setTitle("提示")
            .setMessage(msg)
            .setPositiveButton("知道了", null)
            .show()
    }

    /**
     * The school record checked is bound to another mobile number than the one entered. With the
     * old number known, the record can be moved to the new one by a code sent to the old number.
     */
    fun showPhoneError(activity: Activity, mobile: String, oldMobile: String) {
        val builder = AlertDialog.Builder(activity)
            .setTitle("手机号不一致")
        if (oldMobile.isEmpty()) {
            builder.setMessage("当前手机号($mobile)与学籍信息中的手机号不一致，请联系学校老师核实。")
                .setPositiveButton("知道了", null)
        } else {
            builder.setMessage("学籍信息中的手机号为($oldMobile)，是否将学籍信息绑定到当前手机号($mobile)？")
                .setNegativeButton("取消", null)
                .setPositiveButton("去绑定") { _, _ -> BindPhoneForSchoolInfoActivity.start(mobile, oldMobile, activity) }
        }
        builder.show()
    }

    /**
     * The name, school and student number entered match no school record.
     */
    fun showSchoolInfoError(activity: Activity) {
        AlertDialog.Builder(activity)
            .setTitle("学籍信息有误")
            .setMessage("未查询到对应的学籍信息，请确认姓名、学校和学号填写正确，或联系学校老师核实。")
            .setPositiveButton("知道了", null)
            .show()
    }
}
