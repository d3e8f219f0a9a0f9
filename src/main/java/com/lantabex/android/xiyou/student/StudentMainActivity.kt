/*
 * Hosts the student main screen: a four-tab bar whose tabs load the home, task, message and me
 * fragments into one container, and each tab's Lottie icon plays once when that tab is selected.
 * onCreate builds the tabs and spaces them evenly. It turns double taps on the first three tabs
 * into DoubleClickEvent posts, asks for storage and phone-state permissions, and sends the stored
 * device token through saveToken. Two sticky EventBus subscribers let other code switch tabs, or
 * open a questionnaire from a message and mark that message read. Back must be pressed twice
 * within 1.5 seconds to post Exit and finish.
 */
package com.lantabex.android.xiyou.student

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import androidx.core.app.ActivityCompat
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout

import com.airbnb.lottie.LottieAnimationView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.StudentMainActivitySetCurrentTab
import com.lantabex.android.xiyou.StudentMainQuetion
import com.lantabex.android.xiyou.teacher.ActionBarUtil
import com.lantabex.android.xiyou.teacher.BaseActivity
import com.lantabex.android.xiyou.teacher.Exit
import com.lantabex.android.xiyou.teacher.ProgressBarUtil
import com.lantabex.android.xiyou.teacher.QuestionnaireDetailActivity
import com.elvavio.android.app.model.Result
import com.lantabex.android.xiyou.teacher.ResultCallback
import com.umeng.socialize.UMShareAPI
import com.jalsatix.android.FragmentTabHost
import com.jalsatix.android.Si
import com.jalsatix.android.isTrimEmpty

import kotlinx.android.synthetic.main.activity_main_student.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.wrapContent

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StudentMainActivity : BaseActivity() {
    /**
     * True only during the 1500 ms window after a first back press; onBackPressed clears it again
     * through a delayed post.
     */
    private var canBack: Boolean = false
    /**
     * Last ACTION_DOWN and ACTION_UP copies seen on any of the three listened tabs. They are
     * shared, so the "previous" tap may have been on a neighbouring tab.
     */
    private var mCurrentDownEvent: MotionEvent? = null
    private var mPreviousUpEvent: MotionEvent? = null

    @SuppressLint("InflateParams")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_student)
        BarUtils.transparentStatusBar(mThis)
        ActionBarUtil.dismiss(mThis)
        // Static default, so every SmartRefreshLayout created after this, including those in the
        // tab fragments, gets a StudentXiYouHeader unless it sets its own.
        SmartRefreshLayout.setDefaultRefreshHeaderCreater { context, _ -> StudentXiYouHeader(context) }
        // Tab order matters: the change listener and the touch listeners address tabs by index
        // 0..3, which must match this addTab order.
        with(tabhost) {
            setup(this@StudentMainActivity, supportFragmentManager, R.id.fragment_container)
            addTab(tabhost.newTabSpec(getString(R.string.index))
                    .setIndicator(LayoutInflater.from(this@StudentMainActivity).inflate(R.layout.tab_student_index, null)), StudentHomeFragment::class.java, null)
            addTab(tabhost.newTabSpec(getString(R.string.task))
                    .setIndicator(LayoutInflater.from(this@StudentMainActivity).inflate(R.layout.tab_student_task, null)), StudentTaskFragment::class.java, null)
            addTab(tabhost.newTabSpec(getString(R.string.message_1))
                    .setIndicator(LayoutInflater.from(this@StudentMainActivity).inflate(R.layout.tab_student_message, null)), StudentMessageFragment::class.java, null)
            addTab(tabhost.newTabSpec(getString(R.string.mine))
                    .setIndicator(LayoutInflater.from(this@StudentMainActivity).inflate(R.layout.tab_student_me, null)), StudentMeFragment::class.java, null)
            // The listener receives the tab tag, which is the localized string used in newTabSpec,
            // so the comparisons below rely on getString returning the same text.
            setOnTabChangedListener { s ->
                for (index in 0..3) {
                    val indexContentView = tabWidget.getChildTabViewAt(index)
                    indexContentView.findViewById<LottieAnimationView>(R.id.animation_view)?.visibility = View.INVISIBLE
                }
                if (s == getString(R.string.task)) {
                    BarUtils.transparentStatusBar(mThis)
                } else {
                    BarUtils.transparentStatusBar(mThis)
                }
                // Each branch points its tab's view at its own asset folder and JSON, disables
                // looping, and plays the animation once from the start.
                if (s == getString(R.string.index)) {
                    val indexContentView = tabWidget.getChildTabViewAt(0)
                    with(indexContentView.findViewById<LottieAnimationView>(R.id.animation_view)) {
                        visibility = View.VISIBLE
                        indexContentView.findViewById<LottieAnimationView>(R.id.animation_view).imageAssetsFolder = "data-home/"
                        indexContentView.findViewById<LottieAnimationView>(R.id.animation_view).setAnimation("data-home.json")
                        indexContentView.findViewById<LottieAnimationView>(R.id.animation_view).loop(false)
                        indexContentView.findViewById<LottieAnimationView>(R.id.animation_view).playAnimation()
                    }
                } else if (s == getString(R.string.task)) {
                    val taskContentView = tabWidget.getChildTabViewAt(1)
                    with(taskContentView.findViewById<LottieAnimationView>(R.id.animation_view)) {
                        visibility = View.VISIBLE
                        taskContentView.findViewById<LottieAnimationView>(R.id.animation_view).imageAssetsFolder = "data-renwu/"
                        taskContentView.findViewById<LottieAnimationView>(R.id.animation_view).setAnimation("data-renwu.json")
                        taskContentView.findViewById<LottieAnimationView>(R.id.animation_view).loop(false)
                        taskContentView.findViewById<LottieAnimationView>(R.id.animation_view).playAnimation()
                    }
                } else if (s == getString(R.string.message_1)) {
                    val messageContentView = tabWidget.getChildTabViewAt(2)
                    with(messageContentView.findViewById<LottieAnimationView>(R.id.animation_view)) {
                        visibility = View.VISIBLE
                        messageContentView.findViewById<LottieAnimationView>(R.id.animation_view).imageAssetsFolder = "data-message/"
                        messageContentView.findViewById<LottieAnimationView>(R.id.animation_view).setAnimation("data-message.json")
                        messageContentView.findViewById<LottieAnimationView>(R.id.animation_view).loop(false)
                        messageContentView.findViewById<LottieAnimationView>(R.id.animation_view).playAnimation()
                    }
                } else if (s == getString(R.string.mine)) {
                    val meContentView = tabWidget.getChildTabViewAt(3)
                    with(meContentView.findViewById<LottieAnimationView>(R.id.animation_view)) {
                        visibility = View.VISIBLE
                        meContentView.findViewById<LottieAnimationView>(R.id.animation_view).imageAssetsFolder = "data-me/"
                        meContentView.findViewById<LottieAnimationView>(R.id.animation_view).setAnimation("data-me.json")
                        meContentView.findViewById<LottieAnimationView>(R.id.animation_view).loop(false)
                        meContentView.findViewById<LottieAnimationView>(R.id.animation_view).playAnimation()
                    }
                }
            }
        }
        // Spreads four 64 dp tabs across the screen width with three equal gaps. For example, on a
        // 1080 px wide screen at density 3, 64 dp is 192 px, so (1080 - 768) / 3 = 104 px per gap.
        val margin = (ScreenUtils.getScreenWidth().toFloat() - ConvertUtils.dp2px(64F) * 4) / 3
        // The first tab gets no start margin, so the row begins at the left edge and the three
        // gaps fall between tabs.
        tabhost.tabWidget.getChildTabViewAt(0).layoutParams = LinearLayout.LayoutParams(ConvertUtils.dp2px(64F), wrapContent)

        tabhost.tabWidget.getChildTabViewAt(1).layoutParams = LinearLayout.LayoutParams(ConvertUtils.dp2px(64F), wrapContent).apply {
            this.marginStart = margin.toInt()
        }
        // Tabs 2 and 3 reuse the same LayoutParams instance as tab 1, so a change to one of them
        // changes all three.
        tabhost.tabWidget.getChildTabViewAt(2).layoutParams = tabhost.tabWidget.getChildTabViewAt(1).layoutParams
        tabhost.tabWidget.getChildTabViewAt(3).layoutParams = tabhost.tabWidget.getChildTabViewAt(1).layoutParams
        // Each listener records a copy of every down and up event. On a new down it checks the
        // stored pair against the new press, and on a match posts DoubleClickEvent with this tab's
        // index. It returns false, so the tab still receives the touch and switches normally.
        tabhost.tabWidget.getChildTabViewAt(0).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    if (mPreviousUpEvent != null && mCurrentDownEvent != null && isConsideredDoubleTap(mCurrentDownEvent!!, mPreviousUpEvent!!, event)) {
                        EventBus.getDefault().post(DoubleClickEvent(0))
                    }
                    // MotionEvent.obtain copies the event because the system reuses the original
                    // object after dispatch.
                    mCurrentDownEvent = MotionEvent.obtain(event)
                } else if (event.action == MotionEvent.ACTION_UP) {
                    mPreviousUpEvent = MotionEvent.obtain(event)
                }
                return false
            }
        })
        tabhost.tabWidget.getChildTabViewAt(1).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    if (mPreviousUpEvent != null && mCurrentDownEvent != null && isConsideredDoubleTap(mCurrentDownEvent!!, mPreviousUpEvent!!, event)) {
                        EventBus.getDefault().post(DoubleClickEvent(1))
                    }
                    mCurrentDownEvent = MotionEvent.obtain(event)
                } else if (event.action == MotionEvent.ACTION_UP) {
                    mPreviousUpEvent = MotionEvent.obtain(event)
                }
                return false
            }
        })
        tabhost.tabWidget.getChildTabViewAt(2).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    if (mPreviousUpEvent != null && mCurrentDownEvent != null && isConsideredDoubleTap(mCurrentDownEvent!!, mPreviousUpEvent!!, event)) {
                        EventBus.getDefault().post(DoubleClickEvent(2))
                    }
                    mCurrentDownEvent = MotionEvent.obtain(event)
                } else if (event.action == MotionEvent.ACTION_UP) {
                    mPreviousUpEvent = MotionEvent.obtain(event)
                }
                return false
            }
        })
        // Results arrive in onRequestPermissionsResult, which only toasts on denial and does not
        // retry.
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE), 666)
        // The first tab's animation is started here directly, so the home icon plays at launch
        // without a tab switch.
        val indexContentView = tabhost.tabWidget.getChildTabViewAt(0)
        with(indexContentView.findViewById<LottieAnimationView>(R.id.animation_view)) {
            visibility = View.VISIBLE
            indexContentView.findViewById<LottieAnimationView>(R.id.animation_view).imageAssetsFolder = "data-home/"
            indexContentView.findViewById<LottieAnimationView>(R.id.animation_view).setAnimation("data-home.json")
            indexContentView.findViewById<LottieAnimationView>(R.id.animation_view).loop(false)
            indexContentView.findViewById<LottieAnimationView>(R.id.animation_view).playAnimation()
        }

        // Prefers the token saved under accountDeviceToken, and falls back to deviceToken when
        // that one is empty or only whitespace.
        var deviceToken = SPUtils.getInstance().getString("accountDeviceToken")
        if (deviceToken.isTrimEmpty()) {
            deviceToken = SPUtils.getInstance().getString("deviceToken")
        }
        val siService = Si.getInstance().service
        // The call runs asynchronously and both callbacks are empty, so success and failure have
        // no visible effect here.
        siService.saveToken(deviceToken).enqueue(object : Callback<Result<Any>> {
            override fun onFailure(call: Call<Result<Any>>?, t: Throwable?) {
            }

            override fun onResponse(call: Call<Result<Any>>?, response: Response<Result<Any>>?) {
            }
        })
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A nonzero result is not PERMISSION_GRANTED, so one short toast is shown for each denied
        // permission.
        if (!grantResults.isEmpty()) {
            for (i in grantResults) {
                if (i != 0) {
                    ToastUtils.showShort("禁止权限将导致软件无法正常使用,请到设置里手动开启")
                }
            }
        }
    }

    // A press counts as a double tap when it follows the previous release within 200 ms and 100 px
    private fun isConsideredDoubleTap(firstDown: MotionEvent,
                                      firstUp: MotionEvent,
                                      secondDown: MotionEvent): Boolean {

        // The gap is measured from the previous release, not the previous press. For example, an
        // up at 1000 ms followed by a down at 1150 ms gives 150, which passes.
        if (secondDown.eventTime - firstUp.eventTime > 200) {
            return false
        }

        val deltaX = firstUp.x.toInt() - secondDown.x.toInt()
        val deltaY = firstUp.y.toInt() - secondDown.y.toInt()
        // Compares squared distance to avoid a square root. For example, dx = 30 and dy = 40 give
        // 900 + 1600 = 2500, which is below 10000 (100 px squared), so the press counts.
        return deltaX * deltaX + deltaY * deltaY < 10000
    }

    /**
     * The first press shows a toast and opens a 1.5 second window. A second press inside that
     * window posts Exit on the default bus and then finishes.
     */
    override fun onBackPressed() {
        if (canBack) {
            EventBus.getDefault().post(Exit())
            finish()
        } else {
            ToastUtils.showShort("再次点击返回以退出!")
            canBack = true
            tabhost.postDelayed({ canBack = false }, 1500)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards every result to UMShareAPI so its share or login flows, started from this
        // activity or its fragments, get their callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onSetCurrentTab(event: StudentMainActivitySetCurrentTab) {
        // Removes the sticky copy so it is not delivered again when a subscriber registers later.
        EventBus.getDefault().removeStickyEvent(event)
        // Switching tabs this way triggers the change listener, so the target tab's animation
        // plays too.
        tabhost.setCurrentTab(event.index)
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onQuestion(event: StudentMainQuetion) {
        EventBus.getDefault().removeStickyEvent(event)
        ProgressBarUtil.show(mThis)
        val item = event.message
        // The read request runs in the background. readStatus is set to 1 only on success, and the
        // questionnaire below opens without waiting for it.
        Si.getInstance().service.read(item.id, item.sender).enqueue(object : ResultCallback<Any>() {
            override fun onResponse(temp: Result<Any>?) {
                ProgressBarUtil.dismiss(mThis)
                item.readStatus = 1
            }

            override fun onFailure(code: Int, msg: String) {

                ToastUtils.showShort(msg)
                ProgressBarUtil.dismiss(mThis)
            }
        })
        // Stays -1 whenever parsing fails.
        var qId: Long = -1
        try {
            // Takes the text after the first colon, so "survey:42" yields 42. Without a colon,
            // indexOf gives -1, the whole string is parsed, and parsing throws. A null contentType
            // becomes the text "null", which also throws. Both cases are caught.
            qId = item.contentType?.subSequence(item.contentType!!.indexOf(":") + 1, item.contentType!!.length).toString().toLong()
        } catch (e: Exception) {
        }
        // Only survey messages open QuestionnaireDetailActivity, which receives the parsed id
        // under the "id" key.
        if (item.contentType?.contains("survey") == true) {
            val bundle = Bundle()
            bundle.putLong("id", qId)
            ActivityUtils.startActivity(bundle, QuestionnaireDetailActivity::class.java)
        }
    }
}
