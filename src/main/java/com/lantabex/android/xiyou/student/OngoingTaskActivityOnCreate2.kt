/*
 * Reacts to soft keyboard height changes by padding the bottom of the scroll view by that height.
 * While the keyboard is up, it also scrolls toward the score section.
 */
package com.lantabex.android.xiyou.student

import android.widget.LinearLayout
import android.widget.ScrollView
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.lantabex.android.xiyou.R
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.find

class OngoingTaskActivityOnCreate2(private val activity: OngoingTaskActivity): KeyboardUtils.OnSoftInputChangedListener{

    override fun onSoftInputChanged(height: Int) {
        // Posting defers the work until the scroll view's message queue runs, after any pending
        // layout.
        activity.find<ScrollView>(R.id.scroll_view).post {

            val scroll_view = activity.find<ScrollView>(R.id.scroll_view)
            // A height of 0 removes the padding once the keyboard closes.
            scroll_view.bottomPadding = height
            if (height > 0) {
                val score = activity.find<LinearLayout>(R.id.score)
                scroll_view.smoothScrollTo(0, score.y.toInt() + ConvertUtils.dp2px(20f))
            }
        }
    }

}
