/*
 * Makes the tapped level button the only selected one: it is disabled, the other levels are
 * enabled, and only the disabled one is drawn bold.
 */
package com.elvavio.android.teacher.activity

import android.view.View
import android.widget.TextView

class ScoreLevelClickListener(val scoreLevelBtn: TextView, val scoreLevels: ArrayList<TextView>) : (View) -> Unit {
    override fun invoke(it: View) {
        scoreLevelBtn.isEnabled = false
        scoreLevels.filter { it -> it != scoreLevelBtn }.forEach { it.isEnabled = true }
        // Reassigning the text makes the bold flag show.
        scoreLevels.forEach { it.text = it.text; it.paint.isFakeBoldText = !it.isEnabled }
    }
}
