// Stand-in for com.haibin.calendarview.CalendarView (3.x): a week bar over a pager of months
// (1971-2055) drawn by the layout's month_view class; keeps the selected day, the marked days
// (scheme dates), asks an interceptor whether a day may be picked, and reports month changes.
package com.haibin.calendarview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Shows a week bar over a ViewPager of month pages. Each page is built by reflection from the
 * month_view class, or from the default month view if that fails. Taps, page changes and
 * scrollToCalendar go through the interceptor before the selected day changes. Unlike the library,
 * there is no week pager, no year view and no CalendarLayout expansion. Of the styling attributes,
 * only month_view, calendar_height and six text and theme colours are read.
 */
public class CalendarView extends LinearLayout {
    /**
     * The year range is fixed at the library's default of 1971 to 2055; the min_year and max_year
     * attributes, which change it in the library, are not read.
     */
    private static final int MIN_YEAR = 1971;
    private static final int MAX_YEAR = 2055;
    /**
     * Week labels are fixed and start on Sunday; the library's week_start_with and week_bar_view
     * attributes are not supported.
     */
    private static final String[] WEEK_NAMES = {"日", "一", "二", "三", "四", "五", "六"};

    final ViewPager mMonthPager;
    private final List<MonthView> mMonthViews = new ArrayList<>();
    private Class<?> mMonthViewClass;
    int mItemHeight;
    boolean mOnlyCurrentMode;
    Calendar mSelectedCalendar;
    Map<String, Calendar> mSchemeDates;
    private OnMonthChangeListener mMonthChangeListener;
    private OnCalendarInterceptListener mInterceptListener;
    private boolean mSelectOnPageChange = true;

    private Integer mSelectedThemeColor, mSelectedTextColor, mCurMonthTextColor, mOtherMonthTextColor,
            mSchemeTextColor, mCurDayTextColor;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mItemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics());
        String monthViewName = null;
        TypedArray a;
        if ((a = read(attrs, "month_view")) != null) { monthViewName = a.getString(0); a.recycle(); }
        if ((a = read(attrs, "calendar_height")) != null) { mItemHeight = a.getDimensionPixelSize(0, mItemHeight); a.recycle(); }
        mSelectedThemeColor = readColor(attrs, "selected_theme_color");
        mSelectedTextColor = readColor(attrs, "selected_text_color");
        mCurMonthTextColor = readColor(attrs, "current_month_text_color");
        mOtherMonthTextColor = readColor(attrs, "other_month_text_color");
        mSchemeTextColor = readColor(attrs, "scheme_text_color");
        mCurDayTextColor = readColor(attrs, "current_day_text_color");
        if (!TextUtils.isEmpty(monthViewName)) {
            try {
                mMonthViewClass = Class.forName(monthViewName);
            } catch (ClassNotFoundException e) {
                mMonthViewClass = null;
            }
        }

        LinearLayout weekBar = new LinearLayout(context);
        for (String name : WEEK_NAMES) {
            TextView tv = new TextView(context);
            tv.setText(name);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(0xFF333333);
            weekBar.addView(tv, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        weekBar.setPadding(0, pad, 0, pad);
        addView(weekBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        java.util.Calendar now = java.util.Calendar.getInstance();
        mSelectedCalendar = new Calendar();
        mSelectedCalendar.setYear(now.get(java.util.Calendar.YEAR));
        mSelectedCalendar.setMonth(now.get(java.util.Calendar.MONTH) + 1);
        mSelectedCalendar.setDay(now.get(java.util.Calendar.DAY_OF_MONTH));
        mSelectedCalendar.setCurrentDay(true);
        mSelectedCalendar.setCurrentMonth(true);

        mMonthPager = new ViewPager(context);
        mMonthPager.setId(View.generateViewId());
        mMonthPager.setAdapter(new MonthAdapter());
        addView(mMonthPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight * 6));
        mMonthPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                int year = MIN_YEAR + position / 12;
                int month = position % 12 + 1;
                if (mSelectOnPageChange && !(mSelectedCalendar.getYear() == year && mSelectedCalendar.getMonth() == month)) {
                    Calendar first = new Calendar();
                    first.setYear(year);
                    first.setMonth(month);
                    java.util.Calendar today = java.util.Calendar.getInstance();
                    boolean thisMonth = today.get(java.util.Calendar.YEAR) == year && today.get(java.util.Calendar.MONTH) + 1 == month;
                    first.setDay(thisMonth ? today.get(java.util.Calendar.DAY_OF_MONTH) : 1);
                    first.setCurrentMonth(true);
                    first.setCurrentDay(thisMonth);
                    if (mInterceptListener == null || !mInterceptListener.onCalendarIntercept(first)) {
                        mSelectedCalendar = first;
                    }
                }
                invalidatePages();
                if (mMonthChangeListener != null) mMonthChangeListener.onMonthChange(year, month);
            }
        });
        mMonthPager.setCurrentItem(indexOf(mSelectedCalendar.getYear(), mSelectedCalendar.getMonth()), false);
    }

    private TypedArray read(AttributeSet attrs, String name) {
        if (attrs == null) return null;
        int id = getResources().getIdentifier(name, "attr", getContext().getPackageName());
        if (id == 0) return null;
        TypedArray a = getContext().obtainStyledAttributes(attrs, new int[]{id});
        if (!a.hasValue(0)) {
            a.recycle();
            return null;
        }
        return a;
    }

    private Integer readColor(AttributeSet attrs, String name) {
        TypedArray a = read(attrs, name);
        if (a == null) return null;
        try {
            return a.getColor(0, 0);
        } finally {
            a.recycle();
        }
    }

    private static int indexOf(int year, int month) {
        return (year - MIN_YEAR) * 12 + month - 1;
    }

    private MonthView newMonthView() {
        MonthView view = null;
        if (mMonthViewClass != null) {
            try {
                Constructor<?> c = mMonthViewClass.getConstructor(Context.class);
                view = (MonthView) c.newInstance(getContext());
            } catch (Exception e) {
                view = null;
            }
        }
        if (view == null) view = new DefaultMonthView(getContext());
        view.mParent = this;
        if (mSelectedThemeColor != null) view.mSelectedPaint.setColor(mSelectedThemeColor);
        if (mSelectedTextColor != null) view.mSelectTextPaint.setColor(mSelectedTextColor);
        if (mCurMonthTextColor != null) view.mCurMonthTextPaint.setColor(mCurMonthTextColor);
        if (mOtherMonthTextColor != null) view.mOtherMonthTextPaint.setColor(mOtherMonthTextColor);
        if (mSchemeTextColor != null) view.mSchemeTextPaint.setColor(mSchemeTextColor);
        if (mCurDayTextColor != null) view.mCurDayTextPaint.setColor(mCurDayTextColor);
        return view;
    }

    private void invalidatePages() {
        for (MonthView view : mMonthViews) view.invalidate();
    }

    /** A tap on a day of a month page. */
    void onDayClicked(Calendar day) {
        if (mInterceptListener != null && mInterceptListener.onCalendarIntercept(day)) {
            mInterceptListener.onCalendarInterceptClick(day, true);
            return;
        }
        mSelectedCalendar = day;
        int index = indexOf(day.getYear(), day.getMonth());
        if (index != mMonthPager.getCurrentItem()) {
            mSelectOnPageChange = false;
            mMonthPager.setCurrentItem(index, true);
            mSelectOnPageChange = true;
        }
        invalidatePages();
    }

    /** Days of other months are left out of each month page. */
    public void setOnlyCurrentMode() {
        mOnlyCurrentMode = true;
        for (MonthView view : mMonthViews) {
            view.requestLayout();
            view.invalidate();
        }
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        mMonthChangeListener = listener;
    }

    public void setOnCalendarInterceptListener(OnCalendarInterceptListener listener) {
        mInterceptListener = listener;
    }

    public Calendar getSelectedCalendar() {
        return mSelectedCalendar;
    }

    /** Marks the days whose yyyyMMdd keys are in the map; null clears the marks. */
    public void setSchemeDate(Map<String, Calendar> schemeDates) {
        mSchemeDates = schemeDates;
        for (MonthView view : mMonthViews) view.mergeSchemes();
    }

    /** Selects the day (unless the interceptor blocks it) and shows its month. */
    public void scrollToCalendar(int year, int month, int day) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        java.util.Calendar today = java.util.Calendar.getInstance();
        calendar.setCurrentMonth(true);
        calendar.setCurrentDay(today.get(java.util.Calendar.YEAR) == year
                && today.get(java.util.Calendar.MONTH) + 1 == month
                && today.get(java.util.Calendar.DAY_OF_MONTH) == day);
        if (year < MIN_YEAR || year > MAX_YEAR) return;
        if (mInterceptListener != null && mInterceptListener.onCalendarIntercept(calendar)) {
            mInterceptListener.onCalendarInterceptClick(calendar, false);
            return;
        }
        mSelectedCalendar = calendar;
        mSelectOnPageChange = false;
        mMonthPager.setCurrentItem(indexOf(year, month), false);
        mSelectOnPageChange = true;
        invalidatePages();
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnCalendarInterceptListener {
        boolean onCalendarIntercept(Calendar calendar);

        void onCalendarInterceptClick(Calendar calendar, boolean isClick);
    }

    private class MonthAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return (MAX_YEAR - MIN_YEAR + 1) * 12;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            MonthView view = newMonthView();
            view.setup(MIN_YEAR + position / 12, position % 12 + 1);
            mMonthViews.add(view);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            mMonthViews.remove(object);
            container.removeView((View) object);
        }
    }
}
