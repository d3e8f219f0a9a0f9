// Stand-in for com.ldf.calendar.component.CalendarAttr: the calendar's month/week mode and the
// first day of its weeks.
package com.ldf.calendar.component;

public class CalendarAttr {
    public enum CalendarType {
        WEEK, MONTH
    }

    public enum WeekArrayType {
        Sunday, Monday
    }
}
