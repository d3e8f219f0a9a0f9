/*
 * Click listener that does nothing, so clicks on a view are consumed.
 */
package com.lantabex.android.xiyou.student

import android.view.View

internal object EmptyClickListener : View.OnClickListener{
    override fun onClick(view: View) {
        // 阻止events透传
    }
}
