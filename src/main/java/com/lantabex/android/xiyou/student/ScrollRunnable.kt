/*
 * Sets the scroll view's bottom padding to the given height; for a positive height it also
 * smooth-scrolls to 20 dp past the score layout's top.
 */
package com.lantabex.android.xiyou.student

import android.widget.LinearLayout
import android.widget.ScrollView
import com.blankj.utilcode.util.ConvertUtils
import com.lantabex.android.xiyou.R
import org.jetbrains.anko.bottomPadding

internal class ScrollRunnable(private val listener: SoftInputListener, private val height: Int) : Runnable {
    override fun run() {
        val scrollView = listener.activity.findViewById<ScrollView>(R.id.scroll_view)
        scrollView.bottomPadding = height
        // A zero height only resets the padding.
        if(height>0){
            val layout = listener.activity.findViewById<LinearLayout>(R.id.score)
            scrollView.smoothScrollTo(0, layout.y.toInt()+ConvertUtils.dp2px(20f))
        }
    }
}
