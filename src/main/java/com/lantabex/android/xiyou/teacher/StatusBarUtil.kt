package com.lantabex.android.xiyou.teacher

import android.content.Context

object StatusBarUtil {
    /**
     * Height of the system status bar in pixels, or 0 if the system does not give one.
     */
    @JvmStatic
    fun getStatusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }
}
