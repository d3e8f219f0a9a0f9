/*
 * Handles a tapped push notification that arrives either as a launch intent or through the push
 * SDK's onMessage callback. Both paths turn the payload into a TaskMessage and route it by its
 * content text. Routing posts sticky EventBus events, which stay cached so that screens
 * registering later still receive them. After posting, the activity closes itself if a
 * StudentMainActivity already exists; otherwise it starts SplashActivity first.
 */
package com.lantabex.android.xiyou

import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.blankj.utilcode.util.ActivityUtils
import com.google.gson.Gson
import com.lantabex.android.xiyou.student.TaskMessage
import com.umeng.message.UmengNotifyClickActivity
import com.elvavio.android.app.activity.SplashActivity
import com.elvavio.android.student.activity.StudentMainActivity
import org.greenrobot.eventbus.EventBus

class PushReceivedActivity : UmengNotifyClickActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_push_received)

        // The "message" extra is expected to hold the TaskMessage itself as JSON; when parsing
        // yields null, processMessage is not called and the activity stays open.
        val message = Gson().fromJson(intent.getStringExtra("message"), TaskMessage::class.java)
        message?.let { processMessage(it) }

    }

    override fun onMessage(intent: Intent) {
        super.onMessage(intent)
        val body = intent.getStringExtra("body")

        Log.e("onMessage", body)
        // The body is JSON whose extra.message field is itself a JSON string, so the TaskMessage
        // needs a second parse.
        val message = Gson().fromJson<Message>(body, Message::class.java).extra!!.message

        val taskMessage = Gson().fromJson(message, TaskMessage::class.java)
        if (taskMessage != null) {
            processMessage(taskMessage)
            Log.e("onMessage", taskMessage.content)
        }
    }

    private fun processMessage(message: TaskMessage) {

        // Branches are tested in order and only the first matching content substring posts events;
        // text that matches none still reaches the activity check below.
        if (message.content!!.contains("新的实习任务，请打开习柚APP")) {
            EventBus.getDefault().postSticky(StudentMainActivitySetCurrentTab(TAB_TASK))
            EventBus.getDefault().postSticky(StudentTaskFragmentRefreshEvent())
        } else if (message.content!!.contains("有未上传的实习文件，请尽快上传")
                || message.content!!.contains("实习单位成绩未上传，请及时上传")
                || message.content!!.contains("实习成果未上传，请及时上传")
                ) {
            EventBus.getDefault().postSticky(StudentMainActivitySetCurrentTab(TAB_TASK))
            EventBus.getDefault().postSticky(StudentTaskFragmentRefreshEvent())
            // OpenTask carries the whole message so its subscriber can open that specific task
            // after the tab switch and refresh.
            EventBus.getDefault().postSticky(OpenTask(message))
        } else if (message.content!!.contains("查岗任务，请及时完成")
                || message.content!!.contains("实习变更申请，点击查看详情")
                || message.content!!.contains("实习单位成绩，点击查看详情")) {
                EventBus.getDefault().postSticky(StudentMainActivitySetCurrentTab(TAB_TASK))
            EventBus.getDefault().postSticky(StudentTaskFragmentRefreshEvent())
            EventBus.getDefault().postSticky(OpenTask(message))
        } else if (message.content!!.contains("请假申请，点击查看详情")) {
            EventBus.getDefault().postSticky(StudentMainActivitySetCurrentTab(TAB_MINE))
            EventBus.getDefault().postSticky(StudentMeFragmentStartLeaveList())
            EventBus.getDefault().postSticky(StudentMyLeaveListActivityStartDetail(message))
        } else if (message.content!!.contains("您有新的问卷调查，请及时完成")) {
            EventBus.getDefault().postSticky(StudentMainActivitySetCurrentTab(TAB_MESSAGE))
            EventBus.getDefault().postSticky(StudentMainQuetion(message))
        }

        // The return inside forEach leaves processMessage, which skips the splash launch when the
        // main screen is already in the stack.
        ActivityUtils.getActivityList().forEach {
            if (it is StudentMainActivity) {
                finish()
                return
            }
        }

        ActivityUtils.startActivity(SplashActivity::class.java)
        finish()
    }

    inner class Message {

        var extra: Extra? = null

        inner class Extra {
            var message: String? = null
        }
    }
}
