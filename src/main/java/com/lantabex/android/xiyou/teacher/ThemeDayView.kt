/*
 * Renders one day cell of the calendar. Each refresh first sets the number or the today marker,
 * then the selection background and text style, and only then lets DayView finish. The calendar
 * makes its cells through copy, so every cell is a new view built from the same layout.
 */
package com.lantabex.android.xiyou.teacher

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.ldf.calendar.component.State
import com.ldf.calendar.interf.IDayRenderer
import com.ldf.calendar.model.CalendarDate
import com.ldf.calendar.view.DayView
import com.lantabex.android.xiyou.R
import org.jetbrains.anko.textColorResource

/**
 * Day cell that puts the selected day on the theme-coloured background: the selected day is
 * drawn white and bold on selected_background, today reads "今", days of the months around are
 * dimmed.
 */
@SuppressLint("ViewConstructor")
class ThemeDayView(context: Context, layoutResource: Int) : DayView(context, layoutResource) {

    /**
     * Built once per view and compared by equals with each date this cell shows.
     */
    private val today = CalendarDate()

    override fun refreshContent() {
        renderToday(day.date)
        renderSelect(day.state)
        super.refreshContent()
    }

    override fun copy(): IDayRenderer {
        return ThemeDayView(context, layoutResource)
    }

    /**
     * Every branch sets all three of background, weight and colour, so a reused cell keeps nothing
     * from its previous state.
     */
    private fun renderSelect(state: State) {
        val date = findViewById<TextView>(R.id.date)
        when (state) {
            State.SELECT -> {
                findViewById<View>(R.id.selected_background).visibility = View.VISIBLE
                date.paint.isFakeBoldText = true
                date.setTextColor(Color.WHITE)
            }
            // Days of the neighbouring months are drawn plain and dimmed, never bold.
            State.PAST_MONTH, State.NEXT_MONTH -> {
                findViewById<View>(R.id.selected_background).visibility = View.GONE
                date.paint.isFakeBoldText = false
                date.textColorResource = R.color.D
            }
            else -> {
                findViewById<View>(R.id.selected_background).visibility = View.GONE
                date.paint.isFakeBoldText = true
                date.textColorResource = R.color.G
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun renderToday(dateC: CalendarDate?) {
        // A null date leaves the text and the today marker as they were.
        dateC?.let {
            if (it == today) {
                findViewById<TextView>(R.id.date).text = "今"
                findViewById<View>(R.id.today_background).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.date).text = "${it.day}"
                findViewById<View>(R.id.today_background).visibility = View.GONE
            }
        }
    }
}
