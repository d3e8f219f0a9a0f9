package com.lantabex.android.xiyou.student

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * An overlay that hands every touch it gets to the view set with [setView].
 */
class DispatchTouchView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var view: View? = null

    fun setView(view: View?) {
        this.view = view
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return view?.dispatchTouchEvent(event) ?: super.onTouchEvent(event)
    }
}
