// Stand-in for Android-PickerView 4.x (com.bigkoo.pickerview): builds an options picker that reports to a 4.x listener.
package com.bigkoo.pickerview.builder;

import android.content.Context;
import android.view.View;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

public class OptionsPickerBuilder {
    private final OptionsPickerView.Builder builder;

    public OptionsPickerBuilder(Context context, final OnOptionsSelectListener listener) {
        builder = new OptionsPickerView.Builder(context, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // With a null listener this stub throws when an option is chosen.
                // Android-PickerView instead checks for a listener and skips the call when none is
                // set.
                listener.onOptionsSelect(options1, options2, options3, v);
            }
        });
    }

    @SuppressWarnings("unchecked")
    public <T> OptionsPickerView<T> build() {
        return (OptionsPickerView<T>) builder.build();
    }
}
