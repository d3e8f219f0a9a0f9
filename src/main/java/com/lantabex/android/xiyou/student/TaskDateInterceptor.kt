/*
 * Calendar interceptor that blocks a day when it falls after today, before the task start or after
 * the task end. Each day is compared at 23:59:58 against the three calendars given to it. Taps on
 * blocked days are ignored.
 */
package com.lantabex.android.xiyou.student

import com.haibin.calendarview.CalendarView
import java.util.Calendar
import java.util.Locale

class TaskDateInterceptor(
    private val todayCalendar: Calendar,
    private val taskStartCalendar: Calendar,
    private val taskEndCalendar: Calendar
) : CalendarView.OnCalendarInterceptListener {
    override fun onCalendarIntercept(calendar: com.haibin.calendarview.Calendar): Boolean {
        val schemeCalendar = Calendar.getInstance(Locale.getDefault())
        schemeCalendar.set(Calendar.YEAR, calendar.year)
        schemeCalendar.set(Calendar.MONTH, calendar.month - 1)
        schemeCalendar.set(Calendar.DAY_OF_MONTH, calendar.day)
        schemeCalendar.set(Calendar.HOUR_OF_DAY, 23)
        schemeCalendar.set(Calendar.MINUTE, 59)
        // With a bound set to 23:59:59 of its day, that same day at 23:59:58 is still not after
        // it, so the bound day itself stays selectable.
        schemeCalendar.set(Calendar.SECOND, 58)
        return schemeCalendar.after(todayCalendar) || schemeCalendar.before(taskStartCalendar) || schemeCalendar.after(
            taskEndCalendar
        )
    }

    override fun onCalendarInterceptClick(calendar: com.haibin.calendarview.Calendar?, isClick: Boolean) {
        // Clicks on intercepted dates are ignored.
    }
}
