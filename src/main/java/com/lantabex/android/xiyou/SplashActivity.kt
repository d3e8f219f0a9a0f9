/*
 * Runs the launch screen: it plays a looping Lottie animation and checks the server version. If
 * the server reports a newer build, it shows an update dialog whose confirm button downloads the
 * APK and hands it to the system installer. Otherwise it routes the user by login state and user
 * type. The retry view holds the current network step as its click listener, and onResume starts
 * that step with performClick. Its listener is first the version check and is later replaced by
 * init with the user-info request. The download flag keeps onResume from restarting the check
 * while an update download is running.
 */
package com.lantabex.android.xiyou

import com.elvavio.android.app.ui.LoginActivity2
import android.Manifest
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import android.view.View
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import com.lantabex.android.xiyou.teacher.ActionBarUtil
import com.lantabex.android.xiyou.teacher.BaseActivity
import com.lantabex.android.xiyou.teacher.MainActivity
import com.elvavio.android.app.model.Result
import com.lantabex.android.xiyou.teacher.ResultCallback
import com.lantabex.android.xiyou.teacher.Version
import com.lantabex.android.xiyou.student.StudentMainActivity
import com.umeng.analytics.MobclickAgent
import com.umeng.message.PushAgent
import com.jalsatix.android.Si

import java.io.File

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SplashActivity : BaseActivity() {

    /**
     * Created only when the update button is tapped; it stays null until then, so each use goes
     * through safe calls.
     */
    var progressDialog: ProgressDialog? = null

    /**
     * Set from the server's apkFileName just before downloading; download builds both the local
     * file name and the remote URL from it.
     */
    var fileName: String? = null


    /**
     * Only installs the retry listener here; the version check itself first runs when onResume
     * calls performClick.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        PushAgent.getInstance(mThis).onAppStart()

        setContentView(R.layout.activity_splash)

        MobclickAgent.setScenarioType(application, MobclickAgent.EScenarioType.E_UM_NORMAL)

        findViewById<TextView>(R.id.version).text = "习柚V${AppUtils.getAppVersionName()}"

        ActionBarUtil.dismiss(mThis)

        // 设置StatusBar透明
        BarUtils.transparentStatusBar(mThis)

        findViewById<LottieAnimationView>(R.id.animation_view).setImageAssetsFolder("welcome-images/")
        findViewById<LottieAnimationView>(R.id.animation_view).setAnimation("welcome.json")
        findViewById<LottieAnimationView>(R.id.animation_view).loop(true)
        findViewById<LottieAnimationView>(R.id.animation_view).setScale(0.5f)
        findViewById<LottieAnimationView>(R.id.animation_view).playAnimation()

        // Hiding retry on each attempt and showing it again on failure keeps one request in flight
        // per tap.
        findViewById<TextView>(R.id.retry).setOnClickListener {
            findViewById<TextView>(R.id.retry).visibility = View.GONE

            Si.getInstance().service.version().enqueue(object : Callback<Version> {
                override fun onFailure(call: Call<Version>?, t: Throwable?) {
                    ToastUtils.showShort("网络不可用，请重试")
                    findViewById<TextView>(R.id.retry).visibility = View.VISIBLE
                }

                override fun onResponse(call: Call<Version>?, response: Response<Version>?) {
                    val version = response?.body()

                    if (version != null) {
                        // Compares the installed versionCode with buildNumber, so an installed
                        // code of 12 against a buildNumber of 13 opens the update dialog.
                        if (AppUtils.getAppVersionCode() < version!!.buildNumber) {
                            val contentView = layoutInflater.inflate(R.layout.dialog_update, null, false)
                            val dialog = AlertDialog.Builder(mThis).setView(contentView).show()

                            dialog.setCanceledOnTouchOutside(false)
                            // The dialog cannot be dismissed by back or an outside tap, so the
                            // user has to choose either to update or to skip or exit.
                            dialog.setCancelable(false)

                            dialog.window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                            (contentView.findViewById<TextView>(R.id.content)).setText(version.description)
                            (contentView.findViewById<TextView>(R.id.version_content)).setText("检测到新版本(${version.androidVersion})，请升级后使用")

                            contentView.findViewById<TextView>(R.id.save).setOnClickListener {
                                progressDialog = ProgressDialog(mThis)

                                progressDialog?.setCancelable(false)
                                progressDialog?.setCanceledOnTouchOutside(false)
                                progressDialog?.setIndeterminate(false)
                                progressDialog?.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
                                progressDialog?.setTitle("下载更新")

                                dialog.dismiss()

                                fileName = version.apkFileName

                                // Without the three permissions, the download waits for
                                // onRequestPermissionsResult, which calls download once all of
                                // them are granted.
                                if (hasPermission()) {
                                    download(progressDialog)
                                } else {
                                    ActivityCompat.requestPermissions(mThis, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE), 666)
                                }
                            }

                            // A forced update leaves only exit as the alternative, while an
                            // optional one dismisses the dialog and continues into init.
                            if (version.force) {
                                contentView.findViewById<TextView>(R.id.cancel).text = "退出"

                                contentView.findViewById<TextView>(R.id.cancel).setOnClickListener {
                                    finish()
                                }
                            } else {
                                contentView.findViewById<TextView>(R.id.cancel).text = "下次再说"

                                contentView.findViewById<TextView>(R.id.cancel).setOnClickListener {
                                    dialog.dismiss()
                                    init()
                                }
                            }
                        } else {
                            init()
                        }
                    } else {
                        // A response with no parsable body is handled like a network failure, so
                        // the toast appears and retry is shown again.
                        onFailure(call, Throwable())
                    }
                }
            })
        }
    }

    /**
     * With no stored token it opens the login screen after 1000 ms. Otherwise it replaces the
     * retry listener with a user-info request and fires it at once.
     */
    private fun init() {
        if (StringUtils.isTrimEmpty(SPUtils.getInstance().getString("token"))) {
            contentView?.postDelayed({
                ActivityUtils.startActivity(LoginActivity2::class.java, R.anim.no, R.anim.no)
                finish()
            }, 1000)

            return
        }

        // From here on, both retry taps and onResume calls to performClick re-run the user-info
        // request instead of the version check.
        findViewById<TextView>(R.id.retry).setOnClickListener {
            findViewById<TextView>(R.id.retry).visibility = View.GONE

            Si.getInstance().service.userInfoOld().enqueue(object : ResultCallback<Any>() {
                override fun onResponse(result: Result<Any>?) {
                    //请求成功后，跳转
                    contentView?.postDelayed({
                        // A missing result or user counts as type 0. Type 1 opens MainActivity,
                        // type 2 opens the student flow, and any other type opens nothing before
                        // finish.
                        when (result?.user?.userType ?: 0) {
                            1 -> {
                                ActivityUtils.startActivity(MainActivity::class.java)
                            }
                            2 -> {
                                // FIRST_START defaults to true, so a student's first launch shows
                                // GuideActivity once and then stores false.
                                if (SPUtils.getInstance().getBoolean("FIRST_START", true)) {
                                    contentView?.postDelayed({
                                        ActivityUtils.startActivity(GuideActivity::class.java)
                                        finish()
                                        SPUtils.getInstance().put("FIRST_START", false)
                                    }, 1000)
                                    // This return skips the finish below, because the inner
                                    // delayed block finishes after a further 1000 ms, about two
                                    // seconds after the response.
                                    return@postDelayed
                                } else {
                                    ActivityUtils.startActivity(StudentMainActivity::class.java)
                                }
                            }
                            else -> {
                            }
                        }
                        finish()
                    }, 1000)
                }

                override fun onFailure(code: Int, msg: String) {
                    ToastUtils.showShort(msg)
                    findViewById<TextView>(R.id.retry).visibility = View.VISIBLE
                }
            })
        }

        findViewById<TextView>(R.id.retry).performClick()
    }

    /**
     * Set while an update download is running and cleared on completion or error.
     */
    var download = false

    fun download(progressDialog: ProgressDialog?) {
        download = true

        // The APK is saved to the public Downloads folder under the server-given name, and any
        // older copy is deleted first so the download starts fresh.
        val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).path, fileName!!)

        if (file.exists()) {
            FileUtils.delete(file)
        }

        FileDownloader
                .getImpl()
                .create("https://download.app-updates.example/download/${fileName}")
                .setPath(file.path)
                .setListener(object : FileDownloadListener() {
                    override fun blockComplete(task: BaseDownloadTask?) {
                    }

                    override fun retry(task: BaseDownloadTask?, ex: Throwable?, retryingTimes: Int, soFarBytes: Int) {
                    }

                    // The maximum is reset on each callback, so the horizontal bar shows bytes
                    // received out of the total bytes reported in that callback.
                    override fun progress(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                        progressDialog?.max = totalBytes
                        progressDialog?.progress = soFarBytes
                    }

                    // Starts the installer, then finishes the splash screen, so the app does not
                    // go on to login once a download has completed.
                    override fun completed(task: BaseDownloadTask) {
                        installApp(mThis.applicationContext, File(task.targetFilePath))
                        progressDialog?.dismiss()
                        finish()
                        download = false
                    }

                    override fun paused(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                    }

                    // Leaves the splash open with retry visible. Because the retry listener is
                    // still the version check, tapping it offers the update again.
                    override fun error(task: BaseDownloadTask, e: Throwable?) {
                        ToastUtils.showShort("下载失败,请重试")

                        progressDialog?.dismiss()
                        download = false
                        findViewById<TextView>(R.id.retry).visibility = View.VISIBLE
                    }

                    override fun warn(task: BaseDownloadTask?) {
                    }

                    override fun pending(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                    }

                    // The progress dialog appears only once the connection is established, not
                    // when the update button is tapped.
                    override fun connected(task: BaseDownloadTask?, etag: String?, isContinue: Boolean, soFarBytes: Int, totalBytes: Int) {
                        progressDialog?.show()
                        progressDialog?.setMessage("正在下载更新中...")
                    }
                }).start()
    }

    /**
     * Returns silently for a null or missing file.
     */
    fun installApp(pContext: Context, pFile: File?) {
        if (null == pFile) return
        if (!pFile!!.exists()) return
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        val fileUri: Uri
        // From API 24 on, the APK has to be exposed through a content URI from FileProvider, using
        // the authority made of the package name plus ".fileProvider". Older versions accept a
        // plain file URI.
        if (Build.VERSION.SDK_INT >= 24) {
            // pContext may be an application context, so a new task is needed here too
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK
            fileUri = FileProvider.getUriForFile(pContext, pContext.packageName + ".fileProvider", pFile)
        } else {
            fileUri = Uri.fromFile(pFile)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        intent.setDataAndType(fileUri, "application/vnd.android.package-archive")
        pContext.startActivity(intent)
    }

    private fun hasPermission(): Boolean {
        // All three permissions must be granted; a single denial routes the flow through the
        // permission request.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // An empty result array makes this do nothing, so the splash stays open without a
        // download. Any single denial closes the screen instead.
        if (grantResults.isNotEmpty()) {
            if (grantResults.any { it != PackageManager.PERMISSION_GRANTED }) {
                ToastUtils.showShort("禁止权限将无法更新,请到设置里手动开启")

                finish()
            } else {
                download(progressDialog)
            }
        }
    }

    /**
     * Runs the current retry action every time the screen returns to the foreground. The only
     * exception is while an update download is running, so the version check or user-info request
     * can run more than once.
     */
    override fun onResume() {
        super.onResume()

        if (!download) {
            findViewById<TextView>(R.id.retry).performClick()
        }
    }
}
