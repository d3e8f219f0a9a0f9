/*
 * Provides a shared view callback whose invocation changes nothing.
 */
package com.lantabex.android.xiyou.student

import android.view.View

internal object EditorViewAction : (View) -> Unit {
    override fun invoke(view: View) {
        // Intentionally does nothing.
    }
}
