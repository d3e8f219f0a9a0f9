package com.lantabex.android.xiyou.student

class PracticeClickListener(private val data: StudentTaskResponse) : android.view.View.OnClickListener {
    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    override fun onClick(v: android.view.View?) {
        // The request screen needs both the task detail id and its task group id.
        PracticeRequestActivity.start(data.detail.id, data.detail.taskGroup.groupId)
    }
}
