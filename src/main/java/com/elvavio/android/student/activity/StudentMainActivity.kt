/*
 * Hosts the student main screen as five fragment tabs in a FragmentTabHost. A change listener
 * shows and plays the Lottie animation only on the selected tab's indicator. Touch listeners on
 * the first three indicators share two MotionEvent fields to detect double taps and post
 * DoubleClickEvent with the tab index. Sticky EventBus handlers switch tabs on request, or mark a
 * message read and open a questionnaire. At creation the activity also sends the stored device
 * token, checks for updates and initialises IM.
 */
package com.elvavio.android.student.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.core.view.isVisible
import com.airbnb.lottie.LottieAnimationView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.StudentMainActivitySetCurrentTab
import com.lantabex.android.xiyou.StudentMainQuetion
import com.lantabex.android.xiyou.student.DoubleClickEvent
import com.lantabex.android.xiyou.student.StudentJobFragment
import com.lantabex.android.xiyou.student.StudentMessageFragment
import com.lantabex.android.xiyou.student.UpdateUtil
import com.lantabex.android.xiyou.teacher.QuestionnaireDetailActivity
import com.lantabex.android.xiyou.util.IMUtil
import com.umeng.socialize.UMShareAPI
import com.jalsatix.android.FragmentTabHost
import com.jalsatix.android.Si
import com.elvavio.android.app.event.RouterEvent
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.app.util.DoNothtingResultCallback
import com.elvavio.android.base.BaseMainActivity
import com.elvavio.android.student.fragment.StudentHomeFragment
import com.elvavio.android.student.fragment.StudentMeFragment
import com.elvavio.android.student.fragment.StudentTaskFragment
import kotlinx.android.synthetic.main.activity_main_student.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class StudentMainActivity : BaseMainActivity() {

    // Shared by all tab touch listeners for double-tap detection
    private var mCurrentDownEvent: MotionEvent? = null
    /**
     * A copy of the last up event from any of the three listened tabs. A down on tab 1 shortly
     * after an up on tab 0 can therefore count as a double tap on tab 1.
     */
    private var mPreviousUpEvent: MotionEvent? = null

    @SuppressLint("InflateParams")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_student)

        // Binds the host to this activity's fragment manager so each tab's fragment is shown in
        // fragment_container.
        tabhost.setup(this, supportFragmentManager, R.id.fragment_container)
        tabhost.tabWidget.dividerDrawable = null
        // Tab order fixes the indices used below: 0 home, 1 job, 2 task, 3 message, 4 me.
        // getChildTabViewAt, the 0..4 loop and the RouterEvent handler all rely on it. The string
        // resources double as tab ids.
        tabhost.addTab(
            tabhost.newTabSpec(getString(R.string.index))
                .setIndicator(LayoutInflater.from(this).inflate(R.layout.tab_student_index, null)), StudentHomeFragment::class.java, null)
        tabhost.addTab(
            tabhost.newTabSpec(getString(R.string.job))
                .setIndicator(LayoutInflater.from(this).inflate(R.layout.tab_student_job, null)), StudentJobFragment::class.java, null)
        tabhost.addTab(
            tabhost.newTabSpec(getString(R.string.task))
                .setIndicator(LayoutInflater.from(this).inflate(R.layout.tab_student_task, null)), StudentTaskFragment::class.java, null)
        tabhost.addTab(
            tabhost.newTabSpec(getString(R.string.message_1))
                .setIndicator(LayoutInflater.from(this).inflate(R.layout.tab_student_message, null)), StudentMessageFragment::class.java, null)
        tabhost.addTab(
            tabhost.newTabSpec(getString(R.string.mine))
                .setIndicator(LayoutInflater.from(this).inflate(R.layout.tab_student_me, null)), StudentMeFragment::class.java, null)


        // On each change, the listener first hides every indicator's animation, then shows and
        // replays only the selected one.
        tabhost.setOnTabChangedListener { tabId: String? ->
            for (i in 0..4) {
                val tabView = tabhost.tabWidget.getChildTabViewAt(i)
                val animationView = tabView.findViewById<LottieAnimationView>(R.id.animation_view)
                // The ?. leaves an indicator with no animation_view untouched.
                animationView?.visibility = View.INVISIBLE
            }

            // tabId is matched against the same strings used in newTabSpec. A null or unknown id
            // matches nothing and leaves all animations hidden.
            when (tabId) {
                getString(R.string.index) -> {
                    val tabView = tabhost.tabWidget.getChildTabViewAt(0)
                    tabView.findViewById<LottieAnimationView>(R.id.animation_view).visibility = View.VISIBLE
                    tabView.findViewById<LottieAnimationView>(R.id.animation_view).playAnimation()
                }
                getString(R.string.job) -> {
                    val tabView = tabhost.tabWidget.getChildTabViewAt(1)
                    tabView.findViewById<LottieAnimationView>(R.id.animation_view).visibility = View.VISIBLE
                    tabView.findViewById<LottieAnimationView>(R.id.animation_view).playAnimation()
                }
                getString(R.string.task) -> {
                    val tabView = tabhost.tabWidget.getChildTabViewAt(2)
                    tabView.findViewById<LottieAnimationView>(R.id.animation_view).visibility = View.VISIBLE
                    tabView.findViewById<LottieAnimationView>(R.id.animation_view).playAnimation()
                }
                getString(R.string.message_1) -> {
                    val tabView = tabhost.tabWidget.getChildTabViewAt(3)
                    tabView.findViewById<LottieAnimationView>(R.id.animation_view).visibility = View.VISIBLE
                    tabView.findViewById<LottieAnimationView>(R.id.animation_view).playAnimation()
                }
                getString(R.string.mine) -> {
                    val tabView = tabhost.tabWidget.getChildTabViewAt(4)
                    tabView.findViewById<LottieAnimationView>(R.id.animation_view).visibility = View.VISIBLE
                    tabView.findViewById<LottieAnimationView>(R.id.animation_view).playAnimation()
                }
            }
        }

        //首页双击
        tabhost.tabWidget.getChildTabViewAt(0).setOnTouchListener(object : View.OnTouchListener{
            override fun onTouch(p0: View?, p1: MotionEvent): Boolean {
                // A new down is compared with the last stored up. The stored down only has to be
                // non-null, because isConsideredDoubleTap never reads it.
                if (p1.action == MotionEvent.ACTION_DOWN) {
                    if (mPreviousUpEvent != null && mCurrentDownEvent != null && isConsideredDoubleTap(
                            mCurrentDownEvent!!,
                            mPreviousUpEvent!!,
                            p1
                        )
                    ) {
                        EventBus.getDefault().post(DoubleClickEvent(0))
                    }
                    // A copy is kept because the framework may reuse the event object passed to
                    // the listener.
                    mCurrentDownEvent = MotionEvent.obtain(p1)
                } else if (p1.action == MotionEvent.ACTION_UP) {
                    mPreviousUpEvent = MotionEvent.obtain(p1)
                }
                // Returning false lets the tab's own handling continue, so the tap still switches
                // tabs.
                return false
            }

        })

        //职位双击
        tabhost.tabWidget.getChildTabViewAt(1).setOnTouchListener(object : View.OnTouchListener{
            // Uses the same detection as tab 0 and posts index 1. It shares the stored events with
            // the other tabs.
            override fun onTouch(p0: View?, p1: MotionEvent): Boolean {
                if (p1.action == MotionEvent.ACTION_DOWN) {
                    if (mPreviousUpEvent != null && mCurrentDownEvent != null && isConsideredDoubleTap(
                            mCurrentDownEvent!!,
                            mPreviousUpEvent!!,
                            p1
                        )
                    ) {
                        EventBus.getDefault().post(DoubleClickEvent(1))
                    }
                    mCurrentDownEvent = MotionEvent.obtain(p1)
                } else if (p1.action == MotionEvent.ACTION_UP) {
                    mPreviousUpEvent = MotionEvent.obtain(p1)
                }
                return false
            }

        })

        //任务双击
        tabhost.tabWidget.getChildTabViewAt(2).setOnTouchListener(object : View.OnTouchListener{
            // Uses the same detection again and posts index 2. The message and me tabs get no
            // listener.
            override fun onTouch(p0: View?, p1: MotionEvent): Boolean {
                if (p1.action == MotionEvent.ACTION_DOWN) {
                    if (mPreviousUpEvent != null && mCurrentDownEvent != null && isConsideredDoubleTap(
                            mCurrentDownEvent!!,
                            mPreviousUpEvent!!,
                            p1
                        )
                    ) {
                        EventBus.getDefault().post(DoubleClickEvent(2))
                    }
                    mCurrentDownEvent = MotionEvent.obtain(p1)
                } else if (p1.action == MotionEvent.ACTION_UP) {
                    mPreviousUpEvent = MotionEvent.obtain(p1)
                }
                return false
            }

        })

        // The change listener only runs on later changes, so the first tab's animation is started
        // here by hand.
        val index_animation_view = tabhost.tabWidget.getChildTabViewAt(0).findViewById<LottieAnimationView>(R.id.animation_view)
        index_animation_view.visibility = View.VISIBLE
        index_animation_view.playAnimation()

        // The response is ignored through DoNothtingResultCallback, so a failed upload has no
        // visible effect.
        Si.service.saveToken(SPUtils.getInstance().getString("deviceToken")).enqueue(DoNothtingResultCallback())
        //检查更新
        UpdateUtil.check(mThis)
        IMUtil.initIM(mThis)
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Determines if the given taps are close enough to each other in time and position to be
     * considered a double tap.
     */
    private fun isConsideredDoubleTap(
        firstDown: MotionEvent, firstUp: MotionEvent,
        secondDown: MotionEvent
    ): Boolean {
        // Only the gap from the previous up to the new down is timed. For example, an up at 1000
        // ms and a down at 1150 ms gives 150, which passes.
        if (secondDown.eventTime - firstUp.eventTime > 200) {
            return false // too slow
        }
        // Coordinates are truncated to whole pixels before the offsets are taken.
        val deltaX = firstUp.x.toInt() - secondDown.x.toInt()
        val deltaY = firstUp.y.toInt() - secondDown.y.toInt()
        // The squared distance must stay under 10000, which means less than 100 px. For example,
        // an up at (100,50) and a down at (160,130) give 3600+6400=10000, which is rejected.
        return deltaX * deltaX + deltaY * deltaY < 10000
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards results to UMShareAPI so share flows started from this activity receive their
        // outcome.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onSetCurrentTab(event: StudentMainActivitySetCurrentTab) {
        // The event is removed so that it is not delivered again the next time a subscriber
        // registers for sticky events.
        EventBus.getDefault().removeStickyEvent(event)
        tabhost.setCurrentTab(event.index)
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onRouterEvent(event: RouterEvent) {
        // WEB events stay sticky for other subscribers. This handler acts only on JOB (tab 1) and
        // TASK (tab 2).
        if (event.location != RouterEvent.Location.WEB) {
            EventBus.getDefault().removeStickyEvent(event)
        }
        when (event.location) {
            RouterEvent.Location.JOB -> {
                tabhost.setCurrentTab(1)
            }
            
            RouterEvent.Location.TASK -> {
                tabhost.setCurrentTab(2)
            }

            else -> {}
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onQuestion(event: StudentMainQuetion) {
        // The sticky event is consumed before anything else runs. The progress bar is dismissed in
        // both the success and the failure callback.
        EventBus.getDefault().removeStickyEvent(event)
        ProgressBarHelper.show(mThis)
        val message = event.message
        Si.service.read(message.id, message.sender).enqueue(object : ResultCallback<Any>() {
            override fun onResponse(temp: Result<Any>) {
                ProgressBarHelper.dismiss(mThis)
                // On success only the local message object is marked read.
                message.readStatus = 1

            }

            override fun onFailure(code: Int, msg: String) {
                ToastUtils.showShort(msg)
                ProgressBarHelper.dismiss(mThis)
            }
        })
        // The id is the text after the first colon, so "survey:42" gives 42. Without a colon,
        // indexOf returns -1 and the whole string is parsed, which throws. A null contentType
        // gives the text "null", which also throws. In both cases contentId stays -1.
        var contentId = -1L;
        try {
            contentId = message.contentType?.subSequence(
                message.contentType!!.indexOf(":") + 1, message.contentType!!.length
            ).toString().toLong()
        } catch (e: Exception) {

        }
        val contentId1 = contentId
        // The questionnaire opens at once and does not wait for the read request. It receives -1
        // as the id when parsing failed.
        if (message.contentType?.contains("survey") == true) {
            val bundle = Bundle()
            bundle.putLong("id", contentId1)
            ActivityUtils.startActivity(bundle, QuestionnaireDetailActivity::class.java)
        }
    }

    /**
     * Shows the unread dot when noUnread is false. The ?. skips the call if the layout has no
     * msgUnread view.
     */
    fun setMsgUnread(noUnread: Boolean){
        findViewById<ImageView>(R.id.msgUnread)?.isVisible = !noUnread
    }

}
