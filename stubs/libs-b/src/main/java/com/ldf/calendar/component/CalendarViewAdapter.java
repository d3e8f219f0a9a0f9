// Stand-in for com.ldf.calendar.component.CalendarViewAdapter: feeds a MonthPager with three
// reused calendar pages, each showing the month (or week) its position lies from the seed date;
// keeps the selected date and the mark data, switches month/week mode.
package com.ldf.calendar.component;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.ldf.calendar.Utils;
import com.ldf.calendar.interf.IDayRenderer;
import com.ldf.calendar.interf.OnSelectDateListener;
import com.ldf.calendar.model.CalendarDate;
import com.ldf.calendar.model.Day;
import com.ldf.calendar.view.Calendar;
import com.ldf.calendar.view.MonthPager;

import java.util.ArrayList;
import java.util.HashMap;

public class CalendarViewAdapter extends PagerAdapter {
    private final ArrayList<Calendar> calendars = new ArrayList<>();
    private final OnSelectDateListener onSelectDateListener;
    private final CalendarAttr.WeekArrayType weekArrayType;
    private CalendarAttr.CalendarType calendarType;
    private CalendarDate seedDate = new CalendarDate();
    private CalendarDate selectedDate = new CalendarDate();
    private int seedPosition = MonthPager.CURRENT_DAY_INDEX;
    private int currentPosition = MonthPager.CURRENT_DAY_INDEX;
    private OnCalendarTypeChanged onCalendarTypeChangedListener;

    public CalendarViewAdapter(Context context, OnSelectDateListener onSelectDateListener,
                               CalendarAttr.CalendarType calendarType,
                               CalendarAttr.WeekArrayType weekArrayType,
                               IDayRenderer dayView) {
        this.onSelectDateListener = onSelectDateListener;
        this.calendarType = calendarType;
        this.weekArrayType = weekArrayType;
        for (int i = 0; i < 3; i++) {
            calendars.add(new Calendar(context, this, dayView.copy()));
        }
    }

    public CalendarAttr.WeekArrayType getWeekArrayType() {
        return weekArrayType;
    }

    public CalendarAttr.CalendarType getCalendarType() {
        return calendarType;
    }

    public CalendarDate getSelectedDate() {
        return selectedDate;
    }

    public ArrayList<Calendar> getPagers() {
        return calendars;
    }

    /** The pager reports its page here (MonthPager does on each page change). */
    public void setCurrentPosition(int position) {
        currentPosition = position;
    }

    private CalendarDate seedFor(int position) {
        int offset = position - seedPosition;
        if (calendarType == CalendarAttr.CalendarType.WEEK) return seedDate.modifyWeek(offset);
        CalendarDate date = seedDate.modifyMonth(offset);
        return offset == 0 ? date : date.setDay(1);
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Calendar calendar = calendars.get(position % calendars.size());
        calendar.setPagerPosition(position);
        calendar.showDate(seedFor(position));
        if (calendar.getParent() != null) ((ViewGroup) calendar.getParent()).removeView(calendar);
        container.addView(calendar, 0);
        return calendar;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Calendar calendar = (Calendar) object;
        // the page may already be showing another position (the three pages are reused)
        if (calendar.getPagerPosition() == position) container.removeView(calendar);
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        currentPosition = position;
    }

    private void refreshPagers() {
        for (Calendar calendar : calendars) {
            if (calendar.getPagerPosition() >= 0) calendar.showDate(seedFor(calendar.getPagerPosition()));
        }
    }

    /** A tap on a day of a page. */
    public void onDayClicked(Day day) {
        selectedDate = day.getDate();
        if (onSelectDateListener != null) onSelectDateListener.onSelectDate(day.getDate());
        if (day.getState() == State.PAST_MONTH || day.getState() == State.NEXT_MONTH) {
            if (onSelectDateListener != null) {
                onSelectDateListener.onSelectOtherMonth(day.getState() == State.PAST_MONTH ? -1 : 1);
            }
        } else {
            for (Calendar calendar : calendars) calendar.update();
        }
    }

    /** Makes the date both the selection and the seed of the page now shown. */
    public void notifyDataChanged(CalendarDate date) {
        selectedDate = date;
        seedDate = date;
        seedPosition = currentPosition;
        refreshPagers();
    }

    public void setMarkData(HashMap<String, String> markData) {
        Utils.setMarkData(markData);
    }

    public void invalidateCurrentCalendar() {
        for (Calendar calendar : calendars) calendar.update();
    }

    public void switchToMonth() {
        if (calendarType == CalendarAttr.CalendarType.MONTH) return;
        Calendar current = calendars.get(currentPosition % calendars.size());
        calendarType = CalendarAttr.CalendarType.MONTH;
        seedDate = current.getSeedDate();
        seedPosition = currentPosition;
        refreshPagers();
        if (onCalendarTypeChangedListener != null) onCalendarTypeChangedListener.onCalendarTypeChanged(calendarType);
    }

    /** Shows only the week in row rowIndex of the current month page, paging by weeks. */
    public void switchToWeek(int rowIndex) {
        if (calendarType == CalendarAttr.CalendarType.WEEK) return;
        Calendar current = calendars.get(currentPosition % calendars.size());
        CalendarDate seed = current.getSeedDate();
        CalendarDate first = new CalendarDate(seed.getYear(), seed.getMonth(), 1);
        int shift = (first.getWeekDay() - (weekArrayType == CalendarAttr.WeekArrayType.Monday ? 1 : 0) + 7) % 7;
        seedDate = first.modifyDay(rowIndex * 7 - shift);
        calendarType = CalendarAttr.CalendarType.WEEK;
        seedPosition = currentPosition;
        refreshPagers();
        if (onCalendarTypeChangedListener != null) onCalendarTypeChangedListener.onCalendarTypeChanged(calendarType);
    }

    public void setOnCalendarTypeChangedListener(OnCalendarTypeChanged listener) {
        this.onCalendarTypeChangedListener = listener;
    }

    /** Every page draws its days with this renderer (each with its own copy). */
    public void setCustomDayRenderer(IDayRenderer dayRenderer) {
        calendars.get(0).setDayRenderer(dayRenderer);
        for (int i = 1; i < calendars.size(); i++) calendars.get(i).setDayRenderer(dayRenderer.copy());
    }

    public interface OnCalendarTypeChanged {
        void onCalendarTypeChanged(CalendarAttr.CalendarType type);
    }
}
