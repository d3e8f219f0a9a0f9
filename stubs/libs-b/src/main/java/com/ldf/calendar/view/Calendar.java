// Stand-in for com.ldf.calendar.view.Calendar: one page of the ldf calendar: the month (or, in
// week mode, the week) around its seed date, drawn cell by cell with the day renderer; a tap
// selects the day through its adapter.
package com.ldf.calendar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.ldf.calendar.component.CalendarAttr;
import com.ldf.calendar.component.CalendarViewAdapter;
import com.ldf.calendar.component.State;
import com.ldf.calendar.interf.IDayRenderer;
import com.ldf.calendar.model.CalendarDate;
import com.ldf.calendar.model.Day;

public class Calendar extends View {
    private final CalendarViewAdapter adapter;
    private final Day[][] weeks = new Day[6][7];
    private CalendarDate seedDate = new CalendarDate();
    private IDayRenderer dayRenderer;
    private int selectedRowIndex;
    private float downX, downY;
    int position = -1;

    public Calendar(Context context, CalendarViewAdapter adapter, IDayRenderer dayRenderer) {
        super(context);
        this.adapter = adapter;
        this.dayRenderer = dayRenderer;
    }

    public CalendarDate getSeedDate() {
        return seedDate;
    }

    public int getSelectedRowIndex() {
        return selectedRowIndex;
    }

    public void setDayRenderer(IDayRenderer dayRenderer) {
        this.dayRenderer = dayRenderer;
        invalidate();
    }

    public int getPagerPosition() {
        return position;
    }

    public void setPagerPosition(int position) {
        this.position = position;
    }

    /** Shows the month (or week) of the seed date. */
    public void showDate(CalendarDate seed) {
        this.seedDate = seed;
        update();
    }

    /** Recomputes every cell's date and state, then redraws. */
    public void update() {
        boolean monday = adapter.getWeekArrayType() == CalendarAttr.WeekArrayType.Monday;
        CalendarDate selected = adapter.getSelectedDate();
        int rows;
        CalendarDate start;
        if (adapter.getCalendarType() == CalendarAttr.CalendarType.WEEK) {
            rows = 1;
            int shift = (seedDate.getWeekDay() - (monday ? 1 : 0) + 7) % 7;
            start = seedDate.modifyDay(-shift);
        } else {
            rows = 6;
            CalendarDate first = new CalendarDate(seedDate.getYear(), seedDate.getMonth(), 1);
            int shift = (first.getWeekDay() - (monday ? 1 : 0) + 7) % 7;
            start = first.modifyDay(-shift);
        }
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 7; col++) {
                if (row >= rows) {
                    weeks[row][col] = null;
                    continue;
                }
                CalendarDate date = start.modifyDay(row * 7 + col);
                State state;
                int compare = (date.getYear() * 12 + date.getMonth()) - (seedDate.getYear() * 12 + seedDate.getMonth());
                if (compare < 0) state = State.PAST_MONTH;
                else if (compare > 0) state = State.NEXT_MONTH;
                else if (date.equals(selected)) {
                    state = State.SELECT;
                    selectedRowIndex = row;
                } else state = State.CURRENT_MONTH;
                if (adapter.getCalendarType() == CalendarAttr.CalendarType.WEEK && date.equals(selected)) {
                    state = State.SELECT;
                }
                weeks[row][col] = new Day(state, date, row, col);
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dayRenderer == null) return;
        int cellWidth = getWidth() / 7;
        int cellHeight = getCellHeight();
        if (dayRenderer instanceof DayView) {
            ((DayView) dayRenderer).cellWidth = cellWidth;
            ((DayView) dayRenderer).cellHeight = cellHeight;
        }
        for (Day[] week : weeks) {
            for (Day day : week) {
                if (day != null) dayRenderer.drawDay(canvas, day);
            }
        }
    }

    private int getCellHeight() {
        if (getParent() instanceof MonthPager && ((MonthPager) getParent()).getCellHeight() > 0) {
            return ((MonthPager) getParent()).getCellHeight();
        }
        return getHeight() / 6;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getX() - downX) > 20 || Math.abs(event.getY() - downY) > 20) return true;
                int cellWidth = getWidth() / 7, cellHeight = getCellHeight();
                if (cellWidth <= 0 || cellHeight <= 0) return true;
                int col = (int) (event.getX() / cellWidth), row = (int) (event.getY() / cellHeight);
                if (row >= 0 && row < 6 && col >= 0 && col < 7 && weeks[row][col] != null) {
                    Day day = weeks[row][col];
                    if (day.getState() != State.PAST_MONTH && day.getState() != State.NEXT_MONTH) {
                        selectedRowIndex = row;
                    }
                    adapter.onDayClicked(day);
                }
                performClick();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
