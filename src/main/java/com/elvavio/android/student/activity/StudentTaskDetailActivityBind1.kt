/*
 * Handles the response that loads the student's score record (an Approve) and wires up the score
 * section of the task page. On success it stores the record's applyId on task.scoreInfo, attaches
 * the submit-button handler, appends an empty add slot when there is room, loads the attachment
 * adapter and sets which parts can be edited from auditStatus. The submit handler later reads that
 * applyId to choose between addScore and editScore, and both requests share one success routine
 * that locks the UI.
 */
package com.elvavio.android.student.activity

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.teacher.Approve
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.student.model.TaskDetailVO
import com.elvavio.android.student.model.UploadFile
import com.elvavio.android.student.util.onClick

class StudentTaskDetailActivityBind1(
    private val activity: StudentTaskDetailActivity,
    private val task: TaskDetailVO
) : ResultCallback<Approve>() {

    override fun onResponse(result: Result<Approve>) {
        //设置applyId
        task.scoreInfo?.apply {
            // The id stored here is read at submit time: null leads to addScore, non-null to
            // editScore, and a null result.data also leaves it null.
            id = result.data?.applyId
        }
        //设置提交按钮的点击事件
        activity.docAdapter.footerLayout.findViewById<TextView>(R.id.submitScore).onClick {
            // Shared by both requests: hides the tapped button, disables score entry, locks each
            // file that now has a resource id, then redraws the attachment list.
            val submitScoreSuccess = { uploadFiles: List<UploadFile>? ->
                it.visibility = View.INVISIBLE
                ToastUtils.showShort("提交成功")
                ProgressBarHelper.dismiss(activity.mThis)
                activity.docAdapter.footerLayout.findViewById<EditText>(R.id.scoreEdit).isEnabled =
                    false
                activity.docAdapter.footerLayout.findViewById<TextView>(R.id.submitScore).visibility =
                    View.GONE
                uploadFiles?.forEach {
                    if (it.isEditAble && !it.uploadResource?.id.isNullOrEmpty()) it.isEditAble =
                        false
                }
                activity.scoreAdapter.notifyDataSetChanged()
            }

            // Empty or non-integer text gives null, e.g. "85" gives 85 while "85.5" or "" stops
            // submission with a toast.
            val score = activity.docAdapter.footerLayout.findViewById<EditText>(R.id.scoreEdit)
                .text.toString().toIntOrNull()
            if (score == null) {
                ToastUtils.showShort("请输入0~100的成绩")
                return@onClick
            }
            // Only files that are editable, uploaded (have a resource id) and not from the server
            // are sent. For example, with one server file, one new upload and one slot lacking an
            // id, a single id is sent.
            val resourceIds = task.scoreInfo?.uploadFiles?.filter {
                it.isEditAble && !it.uploadResource?.id.isNullOrEmpty() && !it.isFileFromSever
            }?.map { it.uploadResource?.id!! }

            // Either callback below dismisses this progress bar.
            ProgressBarHelper.show(activity.mThis)
            // Without an applyId there is no score record yet, so a new one is created.
            if (task.scoreInfo?.id == null) {
                Si.service.addScore(
                    taskId = activity.taskId,
                    score = score,
                    resourceIds = resourceIds?.joinToString(",")
                ).enqueue(object : ResultCallback<Any>() {
                    override fun onResponse(result: Result<Any>) {
                        submitScoreSuccess(task.scoreInfo?.uploadFiles)
                    }

                    override fun onFailure(code: Int, msg: String) {
                        ToastUtils.showShort(msg)
                        ProgressBarHelper.dismiss(activity.mThis)
                    }
                })
            } else {
                // deleteIds is the comma-joined resource ids of attachments the adapter collected
                // in deleteAttachItems.
                Si.service.editScore(
                    id = task.scoreInfo!!.id!!,
                    taskId = activity.taskId,
                    score = score,
                    resourceIds = resourceIds?.joinToString(","),
                    deleteIds = activity.scoreAdapter.deleteAttachItems.map { it.uploadResource?.id }
                        .joinToString(",")
                ).enqueue(object : ResultCallback<Any>() {
                    override fun onResponse(result: Result<Any>) {
                        submitScoreSuccess(task.scoreInfo!!.uploadFiles)
                    }

                    override fun onFailure(code: Int, msg: String) {
                        ToastUtils.showShort(msg)
                        ProgressBarHelper.dismiss(activity.mThis)
                    }
                })
            }

        }
        //如果uploadFiles数量小于maxCount 添加上传按钮frame
        if ((task.scoreInfo?.uploadFiles?.size
                ?: 0) < activity.scoreAdapter.maxCount
        ) task.scoreInfo?.uploadFiles?.add(UploadFile())
        //设置适配器数据
        activity.scoreAdapter.setNewData(task.scoreInfo?.uploadFiles as List<Any>?)
        //设置编辑框是否可编辑
        activity.docAdapter.footerLayout.findViewById<EditText>(R.id.scoreEdit).isEnabled = true
        // With no auditStatus, the saved score is not shown and the field stays enabled.
        result.data?.auditStatus?.also { status ->
            activity.docAdapter.footerLayout.findViewById<EditText>(R.id.scoreEdit).setText(
                result.data?.score?.toInt()?.toString() ?: ""
            )
            when (status) {
                // Status 0 or 1 disables again the field that was enabled just above.
                0, 1 -> {
                    activity.docAdapter.footerLayout.findViewById<EditText>(R.id.scoreEdit).isEnabled =
                        false
                }
                2, 3 -> {
                    // Status 2 or 3 makes every UploadFile in the list editable, including the add
                    // slot appended earlier; other values keep the defaults set above.
                    activity.scoreAdapter.data.forEach { if (it is UploadFile) it.isEditAble = true }
                    activity.scoreAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * When loading fails, the submit button is left unwired and the attachment list is not set.
     */
    override fun onFailure(code: Int, msg: String) {
        ToastUtils.showShort(msg)
        ProgressBarHelper.dismiss(activity.mThis)
    }

}
