// Stand-in for Android-PickerView 3.x (com.bigkoo.pickerview): a date/time picker with one wheel per enabled field
// (year, month, day, hours, minutes, seconds), kept inside the given range, that hands the chosen Date to its listener.
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView extends BasePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final OnTimeSelectListener listener;
    private final Calendar current;
    private final Calendar start;
    private final Calendar end;
    private final String[] labels;
    private final NumberPicker[] wheels = new NumberPicker[6];

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    TimePickerView(Builder builder) {
        // The title is empty and the text sizes and button colours are fixed in this stub, as is
        // the wheel text colour set below. The library's Builder has setters for each of these,
        // and this Builder has none.
        super(builder.context, "", 18, 17, 0xFF057DFF, 0xFF057DFF);
        this.listener = builder.listener;
        this.labels = builder.labels;
        this.start = builder.start;
        this.end = builder.end;
        current = Calendar.getInstance();
        if (builder.date != null) {
            current.setTimeInMillis(builder.date.getTimeInMillis());
        }
        clampToRange();
        NumberPicker.OnValueChangeListener change = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                for (int i = 0; i < 6; i++) {
                    if (wheels[i] == picker) {
                        int value = i == 0 ? start.get(Calendar.YEAR) + newVal : i <= 2 ? newVal + (i == 2 ? 1 : 0) : newVal;
                        if (i == 2) {
                            current.set(Calendar.DAY_OF_MONTH, value);
                        } else {
                            int day = current.get(Calendar.DAY_OF_MONTH);
                            current.set(Calendar.DAY_OF_MONTH, 1);
                            current.set(FIELDS[i], value);
                            current.set(Calendar.DAY_OF_MONTH, Math.min(day, current.getActualMaximum(Calendar.DAY_OF_MONTH)));
                        }
                    }
                }
                clampToRange();
                refreshWheels();
            }
        };
        for (int i = 0; i < 6; i++) {
            if (builder.type[i]) {
                wheels[i] = addWheel(0xFF2A2A2A);
                wheels[i].setOnValueChangedListener(change);
            }
        }
        refreshWheels();
    }

    private void clampToRange() {
        if (current.before(start)) {
            current.setTimeInMillis(start.getTimeInMillis());
        }
        if (current.after(end)) {
            current.setTimeInMillis(end.getTimeInMillis());
        }
    }

    private void refreshWheels() {
        for (int i = 0; i < 6; i++) {
            if (wheels[i] == null) {
                continue;
            }
            int first;
            int last;
            int offset = 0;
            switch (i) {
                case 0:
                    first = start.get(Calendar.YEAR);
                    last = end.get(Calendar.YEAR);
                    break;
                case 1:
                    first = 0;
                    last = 11;
                    offset = 1;
                    break;
                case 2:
                    first = 1;
                    last = current.getActualMaximum(Calendar.DAY_OF_MONTH);
                    break;
                case 3:
                    first = 0;
                    last = 23;
                    break;
                default:
                    first = 0;
                    last = 59;
            }
            String label = labels[i] == null ? "" : labels[i];
            String[] values = new String[last - first + 1];
            for (int v = first; v <= last; v++) {
                values[v - first] = (v + offset) + label;
            }
            setWheelValues(wheels[i], values, current.get(FIELDS[i]) - first);
        }
    }

    @Override
    protected void onSubmit(View submit) {
        if (listener != null) {
            listener.onTimeSelect(current.getTime(), submit);
        }
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private Calendar date;
        private boolean[] type = {true, true, true, false, false, false};
        private String[] labels = {"年", "月", "日", "时", "分", "秒"};
        private Calendar start;
        private Calendar end;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
            start = Calendar.getInstance();
            start.set(1900, 0, 1, 0, 0, 0);
            end = Calendar.getInstance();
            end.set(2100, 11, 31, 23, 59, 59);
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        /** Which wheels show: year, month, day, hours, minutes, seconds. */
        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            this.labels = new String[]{year, month, day, hours, mins, seconds};
            return this;
        }

        public Builder setRangDate(Calendar startDate, Calendar endDate) {
            if (startDate != null) {
                this.start = startDate;
            }
            if (endDate != null) {
                this.end = endDate;
            }
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
