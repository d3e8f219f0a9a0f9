/*
 * Handles the security protocol reply that TaskDetailCallback requests once the task is bound. It
 * dismisses the progress bar, starts loading sign points, then either runs the requested start
 * action directly or shows StudentSecurityProtocolFragment over the main content.
 */
package com.elvavio.android.student.activity

import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.R
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.student.fragment.StudentSecurityProtocolFragment
import com.elvavio.android.student.model.SecurityProtocol
import org.jetbrains.anko.bundleOf

class SecurityProtocolCallback(private val listener: TaskDetailCallback) : ResultCallback<SecurityProtocol>() {
    override fun onResponse(result: Result<SecurityProtocol>) {
        ProgressBarHelper.dismiss(listener.activity.mThis)
        listener.activity.loadAddress()
        // An attached protocol without content skips the protocol screen
        if (result.data != null && result.data?.attachId != null && result.data?.content.isNullOrEmpty()) {
            listener.activity.onStartAction()
        } else if (result.data == null) {
            listener.activity.onStartAction()
        } else {
            StudentSecurityProtocolFragment().apply {
                // The task id is written into the protocol object before it is bundled, so the
                // fragment receives it along with the protocol.
                result.data?.taskId = listener.activity.taskId
                arguments = bundleOf("KEY_SECURITY_PROTOCOL" to result.data)
                listener.activity.supportFragmentManager.beginTransaction()
                    .add(R.id.main_content, this)
                    .commitAllowingStateLoss()
            }

        }



    }

    /**
     * A failed lookup closes the screen instead of running the action.
     */
    override fun onFailure(code: Int, msg: String) {
        ToastUtils.showShort(msg)
        listener.activity.finish()
    }

}
