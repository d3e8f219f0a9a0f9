/*
 * Sets the scroll view's bottom padding to the given height. When the height is positive, it also
 * smooth-scrolls to the score layout's y position plus 20 dp.
 */
package com.lantabex.android.xiyou.student

import android.widget.ScrollView
import com.blankj.utilcode.util.ConvertUtils
import com.lantabex.android.xiyou.R
import org.jetbrains.anko.bottomPadding

class ScrollPaddingRunnable(private val activity: OngoingTaskActivity, private val height: Int) : Runnable {
    override fun run() {
        activity.findViewById<ScrollView>(R.id.scroll_view).bottomPadding = height

        if (height > 0) {
            activity.findViewById<ScrollView>(R.id.scroll_view).smoothScrollTo(0, activity.findViewById<android.widget.LinearLayout>(R.id.score).y.toInt() + ConvertUtils.dp2px(20f))
        }
    }

}
