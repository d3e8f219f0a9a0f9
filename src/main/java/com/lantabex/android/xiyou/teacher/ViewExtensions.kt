package com.lantabex.android.xiyou.teacher

import android.view.View
import android.view.ViewGroup

/**
 * Detaches the view from its parent, if it has one, and returns it so it can be added elsewhere
 * (e.g. as an adapter header).
 */
fun View.removeFromParent(): View {
    (parent as? ViewGroup)?.removeView(this)
    return this
}

@JvmName("removeViewFromParent")
fun removeFromParent(view: View): View = view.removeFromParent()
