/*
 * Handles a tap on a task in the picker popup. The popup closes, and a dialog warns that switching
 * replaces the written text with the new template. Confirming updates the task name label, taskId
 * and the date limits, then calls loadTemplate without a selection, so a non-empty template
 * overwrites the editor. Declining changes nothing.
 */
package com.lantabex.android.xiyou.student

import android.app.AlertDialog
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lantabex.android.xiyou.R
import com.jalsatix.android.Spinner
import com.elvavio.android.student.model.TaskListItemVO

internal class TaskSpinnerItemClick(
    private val activity: StudentWriteEssayActivity,
    private val taskPopup: Spinner
) : (BaseQuickAdapter<*, *>, View, Int) -> Unit {
    override fun invoke(adpter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        taskPopup.dismiss()
        AlertDialog.Builder(activity.mThis).setMessage("切换任务后,新的模版会覆盖之前编写的内容，是否切换？")
            .setNegativeButton(
                "否",
                null
            ).setPositiveButton("是") { _, _ ->
                val item = adpter.getItem(position) as Spinner.ISpinnerItem
                // The popup item must be a TaskListItemVO; any other ISpinnerItem type throws a
                // ClassCastException here.
                val taskVO = item as TaskListItemVO
                activity.findViewById<TextView>(R.id.taskName).text = item.title()
                activity.taskId = taskVO.id
                activity.setUpTimePopup(taskVO)
                activity.loadTemplate()
            }.show()
    }
}
