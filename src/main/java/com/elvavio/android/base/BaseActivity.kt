/*
 * Base for the app's activities: it wraps each screen's layout in a shared frame, styles the
 * status bar, and hooks up push, analytics and event-bus handling. onCreate installs the base
 * layout, inflates the subclass layout into contentView, and then calls onInitView and onInitData
 * in that order. Registration on the default EventBus is deferred with a post and undone in
 * onDestroy. ReLogin events log the user out, and Exit events finish the activity. showSiDialog
 * lists the Si base URLs and switches to the one the user taps.
 */
package com.elvavio.android.base

import android.app.AlertDialog
import android.os.Build
import android.os.Bundle
import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.teacher.Exit
import com.lantabex.android.xiyou.teacher.ReLogin
import com.umeng.analytics.MobclickAgent
import com.umeng.message.PushAgent
import com.jalsatix.android.Si
import com.elvavio.android.app.Event
import com.elvavio.android.app.helper.XiYouHelper
import com.elvavio.android.student.helper.SiResponseBodyHelper
import com.elvavio.android.student.util.onClick

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseActivity : AppCompatActivity() {


    lateinit var mThis: BaseActivity
        protected set
    lateinit var contentView: FrameLayout
        protected set
    private lateinit var baseContentView: View

    /**
     * Subclasses return a layout resource id here; 0 means onCreate inflates nothing into
     * contentView.
     */
    open fun onGetContentView(): Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mThis = this
        // The super version is called because the overridden setContentView inflates into
        // contentView, which does not exist yet at this point.
        super.setContentView(R.layout.layout_base_activity)

        contentView = findViewById(R.id.base_content)
        baseContentView = findViewById(R.id.main_content)

        // onGetContentView is called twice, so it should return the same id each time.
        if (onGetContentView() != 0) {
            LayoutInflater.from(this@BaseActivity).inflate(onGetContentView(), contentView)
        }

        // The registration is queued on the view's message loop, so it runs after onCreate and
        // both init hooks have returned.
        contentView.post {
            EventBus.getDefault().register(mThis)
        }

        PushAgent.getInstance(mThis).onAppStart()
        // Light status-bar icons need API 23, so older releases get a semi-transparent dark bar
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            BarUtils.setStatusBarColor(mThis, Color.TRANSPARENT)
            BarUtils.setStatusBarLightMode(mThis, true)
        } else {
            BarUtils.setStatusBarColor(mThis, Color.parseColor("#88000000"))
        }
        onInitView()
        onInitData()
    }

    /**
     * The dialog is shown first, and its rows are then added to the already attached layout.
     * Tapping a row resets Si's base URL, shows a toast and closes the dialog.
     */
    fun showSiDialog() {

        val layout = LinearLayout(mThis)
        val dialog = AlertDialog.Builder(mThis).setView(layout).show()
        layout.orientation = LinearLayout.VERTICAL
        layout.addView(TextView(mThis).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            text = "当前服务器：\n" + Si.baseUrl + "\n"
        })
        Si.baseUrls.forEach { testSi ->
            layout.addView(TextView(mThis).apply {
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
                text = testSi.name + "\n" + testSi.url + "\n"
                onClick {
                    Si.resetBaseUrl(testSi.url)
                    ToastUtils.showLong("切换成功")
                    dialog.dismiss()
                }
            })
        }
    }

    /**
     * Subclass calls are inflated into contentView, so the base layout stays around them. Repeated
     * calls add views rather than replace them.
     */
    override fun setContentView(layoutResID: Int) {
        LayoutInflater.from(this@BaseActivity).inflate(layoutResID, contentView)
    }

    open fun onInitData() {

    }

    open fun onInitView() {

    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onRelogin(reLogin: ReLogin) {
        XiYouHelper.logout(mThis)
    }

    /**
     * No threadMode is given, so this runs on the posting thread.
     */
    @Subscribe
    fun onExit(exit: Exit) {
        finish()
        SiResponseBodyHelper.clear()
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    /**
     * A no-op hook for generic Event posts; subclasses override it to react.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onEventReceive(event: Event) {

    }

}
