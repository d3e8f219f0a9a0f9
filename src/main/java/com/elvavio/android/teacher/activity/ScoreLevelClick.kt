/*
 * Keeps a group of TextViews as a single choice: the clicked button becomes disabled and bold, and
 * every other one enabled and plain.
 */
package com.elvavio.android.teacher.activity

import android.view.View
import android.widget.TextView

class ScoreLevelClick(val scoreLevelBtn: TextView, val scoreLevels: ArrayList<TextView>) : (View) -> Unit
{
    override fun invoke(it: View)
    {
        scoreLevelBtn.isEnabled = false
        scoreLevels.filter { it != scoreLevelBtn }.forEach { it.isEnabled = true }
        // Reassigning the text makes each view redraw with its new bold setting.
        scoreLevels.forEach { it.text = it.text; it.paint.isFakeBoldText = !it.isEnabled }
    }

}
