// Stand-in for com.ldf.calendar.view.MonthPager: the ViewPager of calendar pages; page
// CURRENT_DAY_INDEX is the seed month; its height is six cell rows.
package com.ldf.calendar.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import com.ldf.calendar.component.CalendarViewAdapter;

public class MonthPager extends ViewPager {
    public static final int CURRENT_DAY_INDEX = 1000;

    private int currentPosition = CURRENT_DAY_INDEX;
    private int viewHeight;
    private int cellHeight;
    private OnPageChangeListener monthPageChangeListener;

    public MonthPager(Context context) {
        this(context, null);
    }

    public MonthPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (monthPageChangeListener != null) {
                    monthPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                if (getAdapter() instanceof CalendarViewAdapter) {
                    ((CalendarViewAdapter) getAdapter()).setCurrentPosition(position);
                }
                if (monthPageChangeListener != null) monthPageChangeListener.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (monthPageChangeListener != null) monthPageChangeListener.onPageScrollStateChanged(state);
            }
        });
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        this.monthPageChangeListener = listener;
    }

    @Override
    public void setCurrentItem(int item) {
        currentPosition = item;
        if (getAdapter() instanceof CalendarViewAdapter) ((CalendarViewAdapter) getAdapter()).setCurrentPosition(item);
        super.setCurrentItem(item);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (viewHeight > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (viewHeight <= 0) {
            viewHeight = getMeasuredHeight();
            cellHeight = viewHeight / 6;
        }
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public void setViewHeight(int viewHeight) {
        this.viewHeight = viewHeight;
        this.cellHeight = viewHeight / 6;
        requestLayout();
    }

    public int getCellHeight() {
        return cellHeight;
    }

    /** Row of the selected day on the page shown. */
    public int getRowIndex() {
        if (getAdapter() instanceof CalendarViewAdapter) {
            CalendarViewAdapter adapter = (CalendarViewAdapter) getAdapter();
            return adapter.getPagers().get(currentPosition % adapter.getPagers().size()).getSelectedRowIndex();
        }
        return 0;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /** Turns offset pages and shows the selected date's month there. */
    public void selectOtherMonth(int offset) {
        int position = currentPosition + offset;
        if (getAdapter() instanceof CalendarViewAdapter) {
            // the new page is seeded with the selected date before it is shown
            CalendarViewAdapter adapter = (CalendarViewAdapter) getAdapter();
            adapter.setCurrentPosition(position);
            adapter.notifyDataChanged(adapter.getSelectedDate());
        }
        setCurrentItem(position);
    }

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }
}
