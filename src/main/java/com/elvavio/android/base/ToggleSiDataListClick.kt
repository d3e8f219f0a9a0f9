/*
 * A click handler that switches the activity's log RecyclerView between VISIBLE and GONE.
 */
package com.elvavio.android.base

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.lantabex.android.xiyou.R

internal class ToggleSiDataListClick(private val activity: BaseActivity) : (View) -> Unit {
    override fun invoke(p1: View) {
        // isShown is also false when an ancestor is hidden or the view is detached. In that case
        // the click sets VISIBLE, even if the list already was.
        if (activity.findViewById<RecyclerView>(R.id.siDataListRecyclerView).isShown) {
            activity.findViewById<RecyclerView>(R.id.siDataListRecyclerView).visibility =
                    View.GONE
        } else {
            activity.findViewById<RecyclerView>(R.id.siDataListRecyclerView).visibility =
                    View.VISIBLE
        }
    }
}
