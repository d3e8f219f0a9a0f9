/*
 * On click, starts PracticeRequestActivity with the task's detail id and its task group's groupId.
 */
package com.lantabex.android.xiyou.student

import android.view.View

internal class PracticeClickListener(private val data: StudentTaskResponse) : View.OnClickListener {
    override fun onClick(view: View) {
        PracticeRequestActivity.start(data.detail.id, data.detail.taskGroup.groupId)
    }
}
