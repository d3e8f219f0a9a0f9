/*
 * Base activity for student screens: it wraps each subclass layout inside a shared frame, listens
 * on the default EventBus for ReLogin and Exit events, and reports resume and pause to
 * MobclickAgent. On ReLogin it asks the server to clear the token, then wipes the stored tokens
 * and moves to LoginActivity2 whether that call succeeds or fails. Registration happens in
 * onCreate and is undone in onDestroy.
 */
package com.lantabex.android.xiyou.student

import android.app.Activity
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.SPUtils
import com.lantabex.android.xiyou.R
import com.elvavio.android.app.ui.LoginActivity2
import com.lantabex.android.xiyou.teacher.Exit
import com.lantabex.android.xiyou.teacher.ReLogin
import com.umeng.analytics.MobclickAgent
import com.jalsatix.android.Si
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

abstract class StudentBaseActivity : AppCompatActivity() {

    protected var baseContentView: View? = null
    protected var contentView: FrameLayout? = null
    lateinit var mThis: Activity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Calls super directly so the base layout becomes the window content instead of going
        // through the override below.
        super.setContentView(R.layout.layout_student_base_activity)
        contentView = findViewById(R.id.base_content)
        baseContentView = findViewById(R.id.main_content)

        EventBus.getDefault().register(this)
        mThis = this
    }

    override fun setContentView(layoutResID: Int) {
        // Subclass layouts are inflated into the base_content frame, so subclasses must call this
        // after super.onCreate.
        LayoutInflater.from(this).inflate(layoutResID, contentView)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun onRelogin(reLogin: ReLogin) {
        //清除服务器的绑定，再退出
        Si.getInstance().service.clearToken().enqueue(object : Callback<Any> {
            override fun onResponse(call: Call<Any>?, response: Response<Any>?) {
                logout()
            }

            override fun onFailure(call: Call<Any>, t: Throwable) {
                logout()
            }
        })
    }

    private fun logout() {
        SPUtils.getInstance().put("token", "")
        SPUtils.getInstance().put("accountDeviceToken", "")

        // When the screen is already LoginActivity2, only the stored tokens are cleared.
        if (mThis !is LoginActivity2) {
            ActivityUtils.startActivity(LoginActivity2::class.java, R.anim.no, R.anim.no)
            finish()
        }
    }

    @Subscribe
    fun onExit(exit: Exit) {
        finish()
    }


    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this);
    }

    override fun onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
