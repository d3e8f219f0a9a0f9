/*
 * Builds the teacher settings screen: three rows open BindDeviceActivity, ChangePasswordActivity
 * and HelpActivity, and the logout row asks for confirmation first.
 */
package com.lantabex.android.xiyou.teacher

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.lantabex.android.xiyou.R
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.util.onClick
import com.elvavio.android.teacher.util.TeacherActionBarUtil
import org.greenrobot.eventbus.EventBus

/**
 * Teacher settings (opened from MineFragment): bind phone/device, change password, help, log out.
 */
class SettingActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        TeacherActionBarUtil.init(this, R.string.setting)
        findViewById<View>(R.id.bind_device).onClick {
            ActivityUtils.startActivity(BindDeviceActivity::class.java)
        }
        findViewById<View>(R.id.change_password).onClick {
            ActivityUtils.startActivity(ChangePasswordActivity::class.java)
        }
        findViewById<View>(R.id.help).onClick {
            ActivityUtils.startActivity(HelpActivity::class.java)
        }
        findViewById<View>(R.id.logout).onClick {
            // Cancel only closes the dialog. OK posts a sticky ReLogin on EventBus, so a
            // subscriber that registers later still receives it; nothing on this screen clears
            // session data itself.
            AlertDialog.Builder(mThis).setTitle("提示").setMessage("确定要退出吗?")
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok) { _, _ -> EventBus.getDefault().postSticky(ReLogin()) }
                .show()
        }
    }
}
