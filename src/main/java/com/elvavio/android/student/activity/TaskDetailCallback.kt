/*
 * First step in loading the task screen. A reply with data sets up the document list, binds the
 * task, then requests the security protocol for SecurityProtocolCallback. A missing body or a
 * failure closes the screen.
 */
package com.elvavio.android.student.activity

import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.teacher.removeFromParent
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.SiHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.student.model.response.TaskDetailResponse

class TaskDetailCallback (val activity: StudentTaskDetailActivity) : ResultCallback<TaskDetailResponse>() {
    override fun onResponse(result: Result<TaskDetailResponse>) {
        if (result.data == null) {
            ToastUtils.showShort("result.data == null")
            activity.finish()
            return
        }
        activity.docAdapter.taskId = activity.taskId
        // The group comes from the first task entry, or -1 when there is none.
        activity.docAdapter.taskGroupId = result.data?.taskVOS?.firstOrNull()?.taskGroup?.groupId ?: -1L
        activity.docAdapter.bindToRecyclerView(activity.findViewById<RecyclerView>(R.id.documentRecyclerView))
        // The header is detached from the layout and becomes the list header, so it scrolls with
        // the documents.
        activity.docAdapter.addHeaderView(activity.findViewById<LinearLayout>(R.id.header).removeFromParent())
        //  设置基本信息
        activity.bind(SiHelper.convertResponseToTaskDetailVO(result.data!!))
        // This request is made only after bind, because SecurityProtocolCallback relies on the
        // control fragment that bind creates.
        Si.service.securityProtocolInfo(activity.taskId).enqueue(SecurityProtocolCallback(this))


    }

    override fun onFailure(code: Int, msg: String) {
        ToastUtils.showShort(msg)
        activity.finish()
    }

}
