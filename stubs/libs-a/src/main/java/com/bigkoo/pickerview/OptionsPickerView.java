// Stand-in for Android-PickerView 3.x (com.bigkoo.pickerview): a picker with one to three linked option wheels that hands the
// chosen indexes to its OnOptionsSelectListener on confirm.
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private final OnOptionsSelectListener listener;
    private final int textColorCenter;
    private List<T> options1Items;
    private List<List<T>> options2Items;
    private List<List<List<T>>> options3Items;
    private NumberPicker wheel1;
    private NumberPicker wheel2;
    private NumberPicker wheel3;
    private int option1;
    private int option2;
    private int option3;

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    OptionsPickerView(Builder builder) {
        super(builder.context, builder.title, builder.titleSize, builder.subCalSize, builder.submitColor, builder.cancelColor);
        this.listener = builder.listener;
        this.textColorCenter = builder.textColorCenter;
        this.option1 = builder.option1;
    }

    public void setPicker(List<T> optionsItems) {
        setPicker(optionsItems, null, null);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        this.options1Items = options1Items;
        this.options2Items = options2Items;
        this.options3Items = options3Items;
        wheelsLayout.removeAllViews();
        wheel1 = addWheel(textColorCenter);
        wheel2 = options2Items == null ? null : addWheel(textColorCenter);
        wheel3 = options3Items == null ? null : addWheel(textColorCenter);
        NumberPicker.OnValueChangeListener change = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (picker == wheel1) {
                    option1 = newVal;
                    option2 = 0;
                    option3 = 0;
                } else if (picker == wheel2) {
                    option2 = newVal;
                    option3 = 0;
                } else {
                    option3 = newVal;
                }
                refreshWheels();
            }
        };
        wheel1.setOnValueChangedListener(change);
        if (wheel2 != null) {
            wheel2.setOnValueChangedListener(change);
        }
        if (wheel3 != null) {
            wheel3.setOnValueChangedListener(change);
        }
        refreshWheels();
    }

    public void setSelectOptions(int option1) {
        setSelectOptions(option1, 0, 0);
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        this.option1 = option1;
        this.option2 = option2;
        this.option3 = option3;
        refreshWheels();
    }

    private static <E> List<E> at(List<List<E>> lists, int index) {
        return lists != null && index >= 0 && index < lists.size() ? lists.get(index) : null;
    }

    private static String[] texts(List<?> items) {
        if (items == null) {
            return new String[0];
        }
        String[] texts = new String[items.size()];
        for (int i = 0; i < texts.length; i++) {
            Object item = items.get(i);
            texts[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        return texts;
    }

    private static int clamp(int value, List<?> items) {
        int size = items == null ? 0 : items.size();
        return Math.max(0, Math.min(value, size - 1));
    }

    private void refreshWheels() {
        if (wheel1 == null) {
            return;
        }
        option1 = clamp(option1, options1Items);
        setWheelValues(wheel1, texts(options1Items), option1);
        if (wheel2 != null) {
            List<T> second = at(options2Items, option1);
            option2 = clamp(option2, second);
            setWheelValues(wheel2, texts(second), option2);
        }
        if (wheel3 != null) {
            List<T> third = at(at(options3Items, option1), option2);
            option3 = clamp(option3, third);
            setWheelValues(wheel3, texts(third), option3);
        }
    }

    @Override
    protected void onSubmit(View submit) {
        if (listener != null && options1Items != null && !options1Items.isEmpty()) {
            listener.onOptionsSelect(option1, option2, option3, submit);
        }
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private String title;
        private int option1;
        private int textColorCenter = 0xFF2A2A2A;
        private int textColorOut = 0xFFA8A8A8;
        private int submitColor = 0xFF057DFF;
        private int cancelColor = 0xFF057DFF;
        private int dividerColor = 0xFFD5D5D5;
        private int titleSize = 18;
        private int subCalSize = 17;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setTitleText(String title) {
            this.title = title;
            return this;
        }

        public Builder setSelectOptions(int option1) {
            this.option1 = option1;
            return this;
        }

        public Builder setTextColorCenter(int color) {
            this.textColorCenter = color;
            return this;
        }

        public Builder setTextColorOut(int color) {
            this.textColorOut = color;
            return this;
        }

        public Builder setSubmitColor(int color) {
            this.submitColor = color;
            return this;
        }

        public Builder setCancelColor(int color) {
            this.cancelColor = color;
            return this;
        }

        public Builder setDividerColor(int color) {
            this.dividerColor = color;
            return this;
        }

        public Builder setTitleSize(int size) {
            this.titleSize = size;
            return this;
        }

        public Builder setSubCalSize(int size) {
            this.subCalSize = size;
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }
}
