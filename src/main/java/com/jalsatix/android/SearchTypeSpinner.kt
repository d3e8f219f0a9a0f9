/*
 * Shows a popup inflated from the search-type spinner layout and returns its root view as the
 * click-to-dismiss view. It sets no animation view and no show animation, and it attaches no data
 * or listeners.
 */
package com.jalsatix.android

import android.app.Activity
import android.view.View
import android.view.animation.Animation

import com.lantabex.android.xiyou.R

import razerdp.basepopup.BasePopupWindow

class SearchTypeSpinner(context: Activity, val type: Int = 1) : BasePopupWindow(context) {

    override fun getClickToDismissView(): View {
        return getPopupWindowView()
    }

    override fun onCreatePopupView(): View {
        val view = createPopupById(R.layout.layout_search_type_spinner)
        return view
    }

    override fun initAnimaView(): View? {
        return null
    }

    override fun initShowAnimation(): Animation? {
        return null
    }
}
