/*
 * Shows or hides the range picker container on each click; a container that is INVISIBLE rather
 * than GONE becomes VISIBLE.
 */
package com.lantabex.android.xiyou.teacher

import android.view.View

class RangeToggleClickListener(private val rangeContainer: View) : View.OnClickListener {
    override fun onClick(view: View) {
        if (rangeContainer.visibility == View.VISIBLE) {
            rangeContainer.visibility = View.GONE
        } else {
            rangeContainer.visibility = View.VISIBLE
        }
    }
}
