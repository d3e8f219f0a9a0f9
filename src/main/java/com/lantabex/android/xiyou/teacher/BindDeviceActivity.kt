/*
 * Shows the account's bound mobile number and lets the user bind or rebind it. On creation it
 * fetches the current user. If a number is set, it shows that number and the rebind button;
 * otherwise it shows the bind button. Both buttons open BindPhoneActivity. When a BindPhone event
 * arrives, onBindPhone fetches the user again and sets the visibility of both buttons so the
 * screen matches the new state. A progress indicator is shown before each fetch and dismissed on
 * both success and failure.
 */
package com.lantabex.android.xiyou.teacher

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.R
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.teacher.util.TeacherActionBarUtil
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BindDeviceActivity : BaseActivity() {
    /**
     * These views are looked up in onCreate after setContentView and later dereferenced with !!,
     * so nothing may read them before that point.
     */
    private var phone: TextView? = null
    private var bindPhone: TextView? = null
    private var rebindPhone: TextView? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_device)
        TeacherActionBarUtil.init(this, R.string.bind_device)
        phone = findViewById(R.id.phone)
        bindPhone = findViewById(R.id.bind_phone)
        rebindPhone = findViewById(R.id.rebind_phone)
        bindPhone!!.setOnClickListener {
            ActivityUtils.startActivity(BindPhoneActivity::class.java)
        }
        rebindPhone!!.setOnClickListener {
            ActivityUtils.startActivity(BindPhoneActivity::class.java)
        }
        ProgressBarHelper.show(this)
        Si.getService().systemUserInfo().enqueue(object : ResultCallback<User>() {
            @SuppressLint("SetTextI18n")
            override fun onResponse(result: Result<User>) {
                // isTrimEmpty treats a null, empty or whitespace-only mobile as unbound.
                // result.data itself is assumed non-null, since !! throws otherwise.
                if (!StringUtils.isTrimEmpty(result.data!!.mobile)) {
                    phone!!.text = "已绑定: " + result.data!!.mobile!!
                    // Only VISIBLE is set here, so the other button keeps whatever visibility the
                    // layout gives it.
                    rebindPhone!!.visibility = View.VISIBLE
                } else {
                    bindPhone!!.visibility = View.VISIBLE
                }
                ProgressBarHelper.dismiss(this@BindDeviceActivity)
            }

            override fun onFailure(code: Int, msg: String) {
                ToastUtils.showShort(msg)
                ProgressBarHelper.dismiss(this@BindDeviceActivity)
            }
        })
    }

    /**
     * With MAIN thread mode the handler runs on the main thread, where it shows the progress
     * indicator before starting the fetch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBindPhone(event: BindPhone) {
        ProgressBarHelper.show(this)
        Si.getService().systemUserInfo().enqueue(object : ResultCallback<User>() {
            @SuppressLint("SetTextI18n")
            override fun onResponse(result: Result<User>) {
                // The button that does not match the refreshed state is hidden, so only one of
                // the two buttons stays visible.
                if (!StringUtils.isTrimEmpty(result.data!!.mobile)) {
                    phone!!.text = "已绑定: " + result.data!!.mobile!!
                    rebindPhone!!.visibility = View.VISIBLE
                    bindPhone!!.visibility = View.GONE
                } else {
                    bindPhone!!.visibility = View.VISIBLE
                    rebindPhone!!.visibility = View.GONE
                }
                ProgressBarHelper.dismiss(this@BindDeviceActivity)
            }

            override fun onFailure(code: Int, msg: String) {
                ToastUtils.showShort(msg)
                ProgressBarHelper.dismiss(this@BindDeviceActivity)
            }
        })
    }
}
