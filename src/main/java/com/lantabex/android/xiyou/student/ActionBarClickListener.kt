/*
 * Checks the form in a fixed order and stops at the first gap with one toast: the name, then the
 * picked location and its detail, then the task. Only when all three are present does it show the
 * progress bar and send the address. The activity holds currentLocation and addressDetail, and the
 * constructor's provider gives the task id. The request callback closes the progress bar on
 * success and on failure alike.
 */
package com.lantabex.android.xiyou.student

import android.app.Activity
import android.view.View
import android.widget.EditText

import com.blankj.utilcode.util.ToastUtils
import com.jalsatix.android.Si
import com.jalsatix.android.isTrimEmpty
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.teacher.ProgressBarUtil
import com.lantabex.android.xiyou.teacher.ResultCallback
import com.elvavio.android.app.model.Result

/**
 * The save button of AddAddressActivity: sends the named, located address for the task the
 * provider gives at click time, then closes the screen with RESULT_OK.
 */
class ActionBarClickListener(private val activity: AddAddressActivity, private val taskId: () -> Long) : View.OnClickListener {
    override fun onClick(view: View) {
        val name = activity.findViewById<EditText>(R.id.name).text.toString()
        if (name.isTrimEmpty()) {
            ToastUtils.showShort("请输入地点名称")
            return
        }
        // Both values are read once, so the request uses the same location and detail objects that
        // passed the null check.
        val location = activity.currentLocation
        val detail = activity.addressDetail
        if (location == null || detail == null) {
            ToastUtils.showShort("请选择地点")
            return
        }
        // A value of -1 means no task is picked yet. taskId is called again when the request is
        // built, so the id sent is whatever the provider returns at that moment.
        if (taskId() == -1L) {
            ToastUtils.showShort("请选择任务")
            return
        }
        ProgressBarUtil.show(activity)
        Si.getInstance().service
                .addAddress(taskId(), name, location.latitude, location.longitude,
                        detail.province, detail.city, detail.district, detail.street)
                .enqueue(object : ResultCallback<Any>() {
                    override fun onResponse(result: Result<Any>) {
                        // The progress bar is dismissed before finish, so it is never left open
                        // after the activity closes.
                        ProgressBarUtil.dismiss(activity)
                        ToastUtils.showShort("保存成功")
                        activity.setResult(Activity.RESULT_OK)
                        activity.finish()
                    }

                    override fun onFailure(code: Int, msg: String) {
                        ProgressBarUtil.dismiss(activity)
                        ToastUtils.showShort(msg)
                    }
                })
    }
}
