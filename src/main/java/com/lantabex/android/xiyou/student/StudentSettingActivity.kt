/*
 * Settings screen for a student: tapping its rows opens the device-binding, feedback, about and
 * change-password screens. It shows the image cache size and lets the user clear that cache. After
 * a clear, checkClear watches the size until it reaches zero and then refreshes the label. Logging
 * out asks for confirmation, then posts a sticky ReLogin event on the default EventBus and leaves
 * the response to its subscribers.
 */
package com.lantabex.android.xiyou.student

import android.app.AlertDialog
import android.os.Bundle
import android.view.Gravity

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.ViewUtils
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.teacher.ReLogin
import com.jalsatix.android.GlideCacheUtil
import com.jalsatix.android.bindTextView
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.util.onClick
import kotlinx.android.synthetic.main.activity_student_setting.*

import org.greenrobot.eventbus.EventBus

class StudentSettingActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_setting)
        StudentActionBarHelper.init(mThis, "设置")

        bind_device.onClick {
            ActivityUtils.startActivity(StudentBindDeviceActivity::class.java)
        }

        feed_back.onClick {
            ActivityUtils.startActivity(StudentFeedbackActivity::class.java)
        }

        about_us.onClick {
            ActivityUtils.startActivity(AboutUsActivity::class.java)
        }

        val fSize = GlideCacheUtil.getInstance().getCacheSizeString(mThis)
        fSize.bindTextView(cache_size)

        clear_cache.onClick {
            // Clearing is skipped when the cache is already empty, so no polling starts and the
            // label stays as it is.
            if (GlideCacheUtil.getInstance().getCacheSize(applicationContext) != 0L) {
                GlideCacheUtil.getInstance().clearImageAllCache(applicationContext)
                // The label shows this progress text until checkClear finds the size at zero and
                // writes the new size string.
                cache_size.text = "清除中..."
                checkClear()
            }
        }

        logout.onClick {
            val builder = AlertDialog.Builder(mThis)
            builder.setTitle("提示")
            builder.setMessage("确定要退出吗?")
            builder.setNegativeButton(R.string.cancel, null)
            // The event is posted sticky, so a subscriber that registers after this point still
            // receives it; the cancel button only dismisses the dialog.
            builder.setPositiveButton(R.string.ok) { dialog, which ->
                EventBus.getDefault().postSticky(ReLogin())
            }
            builder.show()
        }

        change_password.onClick {
            ActivityUtils.startActivity(StudentChangePasswordActivity::class.java)
        }
    }

    // Polls once a second until the cache is empty, then reports success.
    private fun checkClear() {
        // Posting on the view runs the check on the main thread after 1000 ms, and each pass
        // schedules at most one follow-up.
        clear_cache.postDelayed({
            if (GlideCacheUtil.getInstance().getCacheSize(applicationContext) != 0L) {
                checkClear()
            } else {
                ToastUtils.make().setGravity(Gravity.TOP, 0, ConvertUtils.dp2px(60f))
                    .show(ViewUtils.layoutId2View(R.layout.layout_toast_clear_cache_success))
                cache_size.text = GlideCacheUtil.getInstance().getCacheSizeString(applicationContext).toString()
            }
        }, 1000L)
    }
}
