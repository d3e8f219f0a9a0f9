/*
 * On click, shows a progress bar and enqueues the isSign query for the task's detail id.
 * SignInCallback then dismisses the bar and acts on the answer.
 */
package com.lantabex.android.xiyou.student

import android.view.View
import com.lantabex.android.xiyou.teacher.ProgressBarUtil
import com.jalsatix.android.Si

internal class SignInClickListener(val activity: OngoingTaskActivity, val data: StudentTaskResponse) : View.OnClickListener {
    override fun onClick(view: View) {
        ProgressBarUtil.show(activity.mThis)
        Si.getInstance().service.isSign(data.detail.id).enqueue(SignInCallback(this))
    }
}
