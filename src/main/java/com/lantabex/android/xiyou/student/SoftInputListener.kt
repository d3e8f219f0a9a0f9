/*
 * On each keyboard height change, posts a ScrollRunnable carrying this listener and the new height
 * to the scroll view's queue.
 */
package com.lantabex.android.xiyou.student

import android.widget.ScrollView
import com.blankj.utilcode.util.KeyboardUtils
import com.lantabex.android.xiyou.R

internal class SoftInputListener(val activity: StopedTaskActivity) : KeyboardUtils.OnSoftInputChangedListener{
    override fun onSoftInputChanged(height: Int) {
        activity.findViewById<ScrollView>(R.id.scroll_view).post(ScrollRunnable(this, height))
    }
}
