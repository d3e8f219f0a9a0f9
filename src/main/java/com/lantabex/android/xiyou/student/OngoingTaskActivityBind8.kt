/*
 * Shared singleton click listener that consumes clicks with no action.
 */
package com.lantabex.android.xiyou.student

import android.view.View

object OngoingTaskActivityBind8:View.OnClickListener{
    // Intentionally does nothing
    override fun onClick(view: View?) {

    }

}
