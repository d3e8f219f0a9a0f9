/*
 * Validates the internship-site form on a click and submits it with fillTaskForm. Company name,
 * address, contact, contact phone and salary are checked in that order, and the first one found
 * empty stops the submit with its own toast. On success the progress bar is dismissed, the
 * activity is closed and a StudentTaskFragmentRefreshEvent is posted; on failure the server
 * message is shown and the form stays open.
 */
package com.elvavio.android.student.activity

import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.StudentTaskFragmentRefreshEvent
import com.jalsatix.android.Si
import com.jalsatix.android.isTrimEmpty
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.student.model.TaskDetailVO
import org.greenrobot.eventbus.EventBus

class StudentTaskDetailActivityBind10(
    private val activity: StudentTaskDetailActivity,
    private val task: TaskDetailVO
) : (View) -> Unit{
    override fun invoke(it: View) {
        // Each check returns at once, so only one toast appears per click.
        if (activity.findViewById<TextView>(R.id.fillFromCompanyName).text.toString()
                .isTrimEmpty()
        ) {
            ToastUtils.showShort("请填写实习点名称")
            return
        }
        if (activity.findViewById<TextView>(R.id.fillFormAddress).text.toString().isTrimEmpty()) {
            ToastUtils.showShort("请填写实习点地址")
            return
        }
        if (activity.findViewById<TextView>(R.id.fillFormContact).text.toString().isTrimEmpty()) {
            ToastUtils.showShort("请填写实习点联系人")
            return
        }
        if (activity.findViewById<TextView>(R.id.fillFormContactTel).text.toString()
                .isTrimEmpty()
        ) {
            ToastUtils.showShort("请填写实习点联系电话")
            return
        }
        if (activity.findViewById<TextView>(R.id.salaryConfig).text.toString().isTrimEmpty()) {
            ToastUtils.showShort("请填写平均薪资")
            return
        }
        ProgressBarHelper.show(activity.mThis)
        // Values are read again from the views; the job field has no check, so it may be sent
        // empty.
        Si.service.fillTaskForm(
            companyName = activity.findViewById<TextView>(R.id.fillFromCompanyName).text.toString(),
            job = activity.findViewById<TextView>(R.id.fillFormJob).text.toString(),
            address = activity.findViewById<TextView>(R.id.fillFormAddress).text.toString(),
            companyTel = activity.findViewById<TextView>(R.id.fillFormContactTel).text.toString(),
            salaryLevel = activity.findViewById<TextView>(R.id.salaryConfig).text.toString(),
            taskId = activity.taskId,
            taskGroupId = task.taskGroupId,
            companyContact = activity.findViewById<TextView>(R.id.fillFormContact).text.toString()
        ).enqueue(object : ResultCallback<Any>() {
            override fun onResponse(result: Result<Any>) {
                ToastUtils.showShort("保存成功!")
                ProgressBarHelper.dismiss(activity.mThis)
                // The event is posted after finish so any subscriber to
                // StudentTaskFragmentRefreshEvent can reload its list.
                activity.finish()
                EventBus.getDefault().post(StudentTaskFragmentRefreshEvent())
            }

            // The activity stays open with its input kept, so the user can retry.
            override fun onFailure(code: Int, msg: String) {
                ToastUtils.showShort(msg)
                ProgressBarHelper.dismiss(activity.mThis)
            }
        })
    }
}
