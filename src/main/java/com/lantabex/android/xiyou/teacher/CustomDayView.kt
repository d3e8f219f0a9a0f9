/*
 * Renders one day cell of a calendar view. It sets the date text, the today and selection
 * backgrounds, the text colour and boldness, and a mark icon read from the calendar's mark data.
 * refreshContent runs the three render passes in a fixed order before handing over to the base
 * class. copy builds a fresh cell from the same layout resource so the calendar can fill its grid
 * with independent cells.
 */
package com.lantabex.android.xiyou.teacher

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ldf.calendar.Utils
import com.ldf.calendar.component.State
import com.ldf.calendar.interf.IDayRenderer
import com.ldf.calendar.model.CalendarDate
import com.ldf.calendar.view.DayView
import com.lantabex.android.xiyou.R
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textColorResource

@SuppressLint("ViewConstructor")
class CustomDayView(context: Context, layoutResource: Int) : DayView(context, layoutResource) {

    /**
     * Created along with the cell and never refreshed afterwards; renderToday compares against it
     * by equality, while rendermaker compares by string form.
     */
    private val today = CalendarDate()
    /**
     * Order matters: the marker pass overrides the date colour that renderSelect set with white.
     */
    override fun refreshContent() {
        renderToday(day.date)
        renderSelect(day.state)
        rendermaker(day.date, day.state)
        super.refreshContent()
    }

    override fun copy(): IDayRenderer {
        return CustomDayView(context, layoutResource)
    }

    private fun rendermaker(dateC: CalendarDate, state: State) {
        // Mark data is keyed by the date's string form, and a date with no entry gets its marker
        // hidden.
        if (Utils.loadMarkData().containsKey(dateC.toString())) {
            // Today's cell hides the marker even when the mark data has an entry for it, and its
            // date colour is not forced to white.
            if (dateC.toString() == today.toString()) {
                findViewById<ImageView>(R.id.maker).visibility = View.GONE
            } else {
                findViewById<ImageView>(R.id.maker).visibility = View.VISIBLE
                // Values "1" to "4" pick one of four icons; any other value leaves the image the
                // view already had, yet the marker is still made visible.
                if (Utils.loadMarkData()[dateC.toString()] == "1") {
                    findViewById<ImageView>(R.id.maker).setImageResource(R.drawable.sp_ic_x1)
                } else if (Utils.loadMarkData()[dateC.toString()] == "2") {
                    findViewById<ImageView>(R.id.maker).setImageResource(R.drawable.sp_ic_x2)
                } else if (Utils.loadMarkData()[dateC.toString()] == "3") {
                    findViewById<ImageView>(R.id.maker).setImageResource(R.drawable.sp_ic_x3)
                } else if (Utils.loadMarkData()[dateC.toString()] == "4") {
                    findViewById<ImageView>(R.id.maker).setImageResource(R.drawable.sp_ic_x4)
                }
                findViewById<TextView>(R.id.date).textColor = Color.WHITE
            }
        } else {
            findViewById<ImageView>(R.id.maker).visibility = View.GONE
        }
    }

    private fun renderSelect(state: State) {
        when (state) {
            // A selected day shows the selection background and sets its own date colour.
            State.SELECT -> {
                findViewById<View>(R.id.selected_background).visibility = View.VISIBLE
                findViewById<TextView>(R.id.date).paint.isFakeBoldText = true
                findViewById<TextView>(R.id.date).textColor = Color.WHITE
            }
            // Days from the neighbouring months get plain weight, the D colour resource and no
            // selection background.
            State.PAST_MONTH, State.NEXT_MONTH -> {
                findViewById<View>(R.id.selected_background).visibility = View.GONE
                findViewById<TextView>(R.id.date).paint.isFakeBoldText = false
                findViewById<TextView>(R.id.date).textColorResource = R.color.D
            }
            else -> {
                // Any other state gets bold text in the G colour without the selection background.
                findViewById<View>(R.id.selected_background).visibility = View.GONE
                findViewById<TextView>(R.id.date).paint.isFakeBoldText = true
                findViewById<TextView>(R.id.date).textColorResource = R.color.G
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun renderToday(dateC: CalendarDate?) {
        // A null date leaves both the text and the today background untouched.
        dateC?.let {
            if (it == today) {
                // Today shows the fixed label in place of its day number.
                findViewById<TextView>(R.id.date).text = "今"
                findViewById<View>(R.id.today_background).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.date).text = "${it.day}"
                findViewById<View>(R.id.today_background).visibility = View.GONE
            }
        }
    }
}
