/*
 * The click handler checks three inputs in order: name, location, then task. It stops at the first
 * one that is missing and shows a toast. When all are present it posts the address and waits, with
 * a progress bar showing, until the server answers.
 */
package com.elvavio.android.student.activity

import android.app.Activity
import android.view.View
import android.widget.EditText

import com.blankj.utilcode.util.ToastUtils
import com.jalsatix.android.Si
import com.jalsatix.android.isTrimEmpty
import com.lantabex.android.xiyou.R
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback

import kotlin.jvm.internal.Ref

/**
 * The save button of StudentAddAddressActivity: sends the named, located address for the task
 * held in taskId at click time, then closes the screen with RESULT_OK.
 */
class SaveClickAction(private val activity: StudentAddAddressActivity, private val taskId: Ref.LongRef) : View.OnClickListener {
    override fun onClick(view: View) {
        // The values are read when the button is clicked, not when the listener is created, so the
        // latest entry and pick are used.
        val name = activity.findViewById<EditText>(R.id.name).text.toString()
        if (name.isTrimEmpty()) {
            ToastUtils.showShort("请输入地点名称")
            return
        }
        val location = activity.currentLocation
        val detail = activity.addressDetail
        if (location == null || detail == null) {
            ToastUtils.showShort("请选择地点")
            return
        }
        // -1 means no task has been picked. taskId is a shared mutable holder, so a task picked
        // after this listener was created is still seen here.
        if (taskId.element == -1L) {
            ToastUtils.showShort("请选择任务")
            return
        }
        ProgressBarHelper.show(activity.mThis)
        // The detail's province, city, district and street are sent along with the coordinates.
        Si.service.addAddress(taskId.element, name, location.latitude, location.longitude,
                detail.province, detail.city, detail.district, detail.street)
                .enqueue(object : ResultCallback<Any>() {
                    override fun onResponse(result: Result<Any>) {
                        ProgressBarHelper.dismiss(activity.mThis)
                        ToastUtils.showShort("保存成功")
                        // RESULT_OK tells the screen that opened this one that an address was
                        // saved.
                        activity.setResult(Activity.RESULT_OK)
                        activity.finish()
                    }

                    override fun onFailure(code: Int, msg: String) {
                        // On failure the screen stays open with its entries, so the user can save
                        // again.
                        ProgressBarHelper.dismiss(activity.mThis)
                        ToastUtils.showShort(msg)
                    }
                })
    }
}
