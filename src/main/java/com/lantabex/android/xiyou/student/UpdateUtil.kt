/*
 * check requests the version. If the activity is still alive and the server's buildNumber is above
 * this app's version code, showUpdate builds a dialog. Its save button starts download, whose
 * listener drives a progress dialog and calls installApp once the file is complete. The force flag
 * affects two steps: it keeps the update dialog open during the download, and it turns the second
 * button into an exit from the activity.
 */
package com.lantabex.android.xiyou.student

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.widget.TextView
import androidx.core.content.FileProvider
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ToastUtils
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.teacher.Version
import com.jalsatix.android.Si
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File

/**
 * Asks the server for the newest version and, when it is newer than this build, offers the
 * update: the apk is downloaded with a progress dialog and handed to the installer. A forced
 * update can only be taken or the activity left. A failed check is silent.
 */
object UpdateUtil {

    fun check(activity: Activity) {
        Si.service.version().enqueue(object : Callback<Version> {
            override fun onFailure(call: Call<Version>, t: Throwable) {
            }

            override fun onResponse(call: Call<Version>, response: Response<Version>) {
                // A response with no body, such as an error status, ends the check silently.
                val version = response.body() ?: return
                // The reply arrives later, so the activity may already be closing; in that case no
                // dialog is shown.
                if (activity.isFinishing) return
                // Example: a version code of 41 with a buildNumber of 42 offers the update, while
                // 42 with 42 does not.
                if (AppUtils.getAppVersionCode() < version.buildNumber) {
                    showUpdate(activity, version)
                }
            }
        })
    }

    private fun showUpdate(activity: Activity, version: Version) {
        val contentView = activity.layoutInflater.inflate(R.layout.dialog_update, null, false)
        val dialog = AlertDialog.Builder(activity).setView(contentView).show()

        dialog.setCanceledOnTouchOutside(false)
        // Neither the back key nor a tap outside closes it, so the user must press one of the two
        // buttons.
        dialog.setCancelable(false)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        contentView.findViewById<TextView>(R.id.content).text = version.description
        contentView.findViewById<TextView>(R.id.version_content).text =
            "检测到新版本(${version.androidVersion})，请升级后使用"

        contentView.findViewById<TextView>(R.id.save).setOnClickListener {
            // A new progress dialog is made for each click, and it is only shown once the download
            // connects.
            val progressDialog = ProgressDialog(activity)
            progressDialog.setCancelable(false)
            progressDialog.setCanceledOnTouchOutside(false)
            progressDialog.isIndeterminate = false
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            progressDialog.setTitle("下载更新")
            // For a forced update the dialog stays under the progress dialog, so after a failed
            // download the user can tap save again or exit.
            if (!version.force) dialog.dismiss()
            download(activity, version.apkFileName, progressDialog)
        }

        val cancel = contentView.findViewById<TextView>(R.id.cancel)
        if (version.force) {
            cancel.text = "退出"
            cancel.setOnClickListener {
                dialog.dismiss()
                activity.finish()
            }
        } else {
            cancel.text = "下次再说"
            cancel.setOnClickListener { dialog.dismiss() }
        }
    }

    /**
     * The apk goes to the app's own download folder, which needs no storage permission.
     */
    private fun download(activity: Activity, fileName: String, progressDialog: ProgressDialog) {
        // Falls back to internal app storage when getExternalFilesDir returns null because
        // external storage is unavailable.
        val dir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: activity.filesDir
        val file = File(dir, fileName)
        // An earlier file with the same name is deleted first, so an old apk is not reused.
        if (file.exists()) {
            FileUtils.delete(file)
        }

        FileDownloader
            .getImpl()
            .create("https://download.app-updates.example/download/$fileName")
            .setPath(file.path)
            .setListener(object : FileDownloadListener() {
                override fun pending(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                }

                override fun connected(task: BaseDownloadTask?, etag: String?, isContinue: Boolean, soFarBytes: Int, totalBytes: Int) {
                    progressDialog.show()
                    progressDialog.setMessage("正在下载更新中...")
                }

                override fun progress(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                    // Progress is counted in bytes; for example, 3,145,728 of 10,485,760 shows
                    // about 30%.
                    progressDialog.max = totalBytes
                    progressDialog.progress = soFarBytes
                }

                override fun blockComplete(task: BaseDownloadTask?) {
                }

                override fun completed(task: BaseDownloadTask) {
                    progressDialog.dismiss()
                    // The application context is used because the activity may be gone by now; the
                    // FLAG_ACTIVITY_NEW_TASK set in installApp allows starting the installer from
                    // a non-activity context.
                    installApp(activity.applicationContext, File(task.targetFilePath))
                }

                override fun paused(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                }

                override fun error(task: BaseDownloadTask, e: Throwable?) {
                    ToastUtils.showShort("下载失败,请重试")
                    progressDialog.dismiss()
                }

                override fun warn(task: BaseDownloadTask?) {
                }
            }).start()
    }

    private fun installApp(context: Context, file: File) {
        // A missing file ends the install silently, with no message.
        if (!file.exists()) return
        val intent = Intent(Intent.ACTION_VIEW)
        val fileUri: Uri
        // From API 24 a file Uri cannot be passed to another app, so a FileProvider content Uri
        // with a read grant is used. Its authority is the package name plus ".fileProvider" and
        // must match a declared provider.
        if (Build.VERSION.SDK_INT >= 24) {
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK
            fileUri = FileProvider.getUriForFile(context, context.packageName + ".fileProvider", file)
        } else {
            fileUri = Uri.fromFile(file)
            // Below API 24 the plain file Uri is passed on, so only the new-task flag is needed.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        intent.setDataAndType(fileUri, "application/vnd.android.package-archive")
        context.startActivity(intent)
    }
}
