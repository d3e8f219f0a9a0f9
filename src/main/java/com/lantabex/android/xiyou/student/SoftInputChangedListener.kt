package com.lantabex.android.xiyou.student

import android.widget.ScrollView
import com.blankj.utilcode.util.KeyboardUtils
import com.lantabex.android.xiyou.R

class SoftInputChangedListener(private val activity: OngoingTaskActivity) : KeyboardUtils.OnSoftInputChangedListener {
    /**
     * Soft input changed.
     *
     * @param height The height of soft input.
     */
    override fun onSoftInputChanged(height: Int) {
        // Posting defers the padding change to the scroll view's message queue instead of applying
        // it inside the keyboard callback.
        activity.findViewById<ScrollView>(R.id.scroll_view).post(ScrollPaddingRunnable(activity, height))
    }

}
