/*
 * Turns a deep link into a sticky router event, then checks for an emulator, shows a one-time
 * user-agreement dialog and requests permissions before choosing the next screen. The intent's
 * data path is compared with three RouterEvent locations, and a match is posted sticky so that a
 * subscriber registered later still receives it after this activity finishes. Once the agreement
 * is stored and permissions are granted, init points the Si base URL at the selected school and
 * calls startApp. After one second, startApp opens school selection, login or the main screen. A
 * SelectedSchoolFinish event sets the school and runs startApp again.
 */
package com.elvavio.android.app.activity

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.SPUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreater
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.student.StudentXiYouHeader
import com.umeng.analytics.MobclickAgent
import com.jalsatix.android.Si
import com.elvavio.android.app.SelectedSchoolFinish
import com.elvavio.android.app.event.RouterEvent
import com.elvavio.android.app.helper.CheckEmulatorHelper
import com.elvavio.android.app.helper.CheckPermissionHelper
import com.elvavio.android.app.helper.UserHelper
import com.elvavio.android.app.helper.XiYouHelper
import com.elvavio.android.app.ui.LoginActivity2
import com.elvavio.android.app.ui.SelectSchoolActivity
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.util.getAppNameWithVersion
import io.dcloud.common.adapter.util.MessageHandler
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.net.URLDecoder
import java.util.Calendar
import java.util.Locale

class SplashActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A null intent or data gives a null path, so no branch below matches and no event is
        // posted.
        val path = intent?.data?.path
        if (path == RouterEvent.Location.JOB.key) {
            with(EventBus.getDefault()) {
                postSticky(RouterEvent(RouterEvent.Location.JOB))
            }
        } else if (path == RouterEvent.Location.TASK.key) {
            with(EventBus.getDefault()) {
                postSticky(RouterEvent(RouterEvent.Location.TASK))
            }
        } else if (path == RouterEvent.Location.WEB.key) {
            // Only a WEB link that has a query posts an event; the whole query string is
            // URL-decoded and becomes the event payload, and a WEB link without a query is
            // ignored.
            if (intent?.data?.query != null) {
                with(EventBus.getDefault()) {
                    postSticky(RouterEvent(RouterEvent.Location.WEB, URLDecoder.decode(intent?.data?.query, "UTF-8")))
                }
            }
        }

        // This sets a process-wide default, so every SmartRefreshLayout created afterwards uses
        // StudentXiYouHeader as its header.
        SmartRefreshLayout.setDefaultRefreshHeaderCreater(DefaultRefreshHeaderCreater { context, layout ->
            StudentXiYouHeader(context)
        })

        val timeInMillis = Calendar.getInstance(Locale.getDefault()).timeInMillis
        // The xinnian image is shown only inside this time range
        val x=1548777600000
        val y=1549555200000
        // Both bounds are inclusive and are compared with the current time in epoch milliseconds.
        if (x<=timeInMillis && y>=timeInMillis) {
            findViewById<ImageView>(R.id.xinnian)
                .visibility = View.VISIBLE
        }
        findViewById<LottieAnimationView>(R.id.animationView).playAnimation()

        findViewById<TextView>(R.id.version).text = getAppNameWithVersion()

        // Returning here skips the agreement and permission steps, so init never runs when this
        // check returns true.
        if (CheckEmulatorHelper.checkIfEmulatorToastAndFinish(mThis)) {
            return
        }

        // The flag is stored only on accept, so the dialog shows on every launch until the user
        // accepts; rejecting finishes the activity.
        if (!SPUtils.getInstance().getBoolean("AGREE_USER_AGREEMENT", false)) {
            val webView = WebView(mThis)
            webView.loadUrl("https://agreement.example/h5/276/4276.shtml")
            AlertDialog.Builder(mThis)
                .setView(webView)
                .setNegativeButton("拒绝") { _, _ ->
                    finish()
                }
                .setPositiveButton("接受") { _, _ ->
                    SPUtils.getInstance().put("AGREE_USER_AGREEMENT", true)
                    // When this returns true, init is not called here; it runs later through
                    // onRequestPermissionsResult.
                    if (CheckPermissionHelper.checkIfHasPermissionThenRequestPermission(mThis)) {
                        return@setPositiveButton
                    }
                    init()
                }.show()
        } else {
            if (CheckPermissionHelper.checkIfHasPermissionThenRequestPermission(mThis)) {
                return
            }

            init()
        }
    }

    private fun init() {
        // With no school stored, Si is reset to its current base URL.
        Si.resetBaseUrl(XiYouHelper.school?.apiUrl ?: Si.baseUrl)
        MobclickAgent.setScenarioType(
            application,
            MobclickAgent.EScenarioType.E_UM_NORMAL
        )
        startApp()
    }

    override fun onGetContentView(): Int = R.layout.activity_splash

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // init, and so startApp, runs only if the helper invokes this callback for the given
        // result.
        CheckPermissionHelper.onRequestPermissionsResult(mThis, requestCode, grantResults) {
            init()
        }
    }

    /**
     * Runs on the main thread and stores the chosen school globally first, so that the null check
     * in startApp sees it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSchollSelect(event: SelectedSchoolFinish) {
        XiYouHelper.school = event.school
        Si.resetBaseUrl( XiYouHelper.school?.apiUrl ?: Si.baseUrl)

        startApp()
    }

    private fun startApp() {
        // The school and login state are read when the runnable fires, one second after posting,
        // not at the moment it is posted.
        MessageHandler.postDelayed(Runnable {
            // This branch does not call finish, so the splash stays alive to receive
            // SelectedSchoolFinish.
            if (XiYouHelper.school == null) {
                SelectSchoolActivity.start()
            } else if (!UserHelper.isLogin()) {
                ActivityUtils.startActivity(
                    LoginActivity2::class.java,
                    com.luck.picture.lib.R.anim.fade_in,
                    com.lantabex.android.xiyou.R.anim.fade_out
                )
                finish()
            } else {
                XiYouHelper.startMainActivity()
                finish()
            }

        }, 1000)
    }
}
