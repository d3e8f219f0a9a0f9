/*
 * Autocomplete field that filters its suggestions at any text length, even empty, and filters
 * again on every focus change, both gain and loss.
 */
package com.lantabex.android.xiyou.teacher;

import android.content.Context;
import android.graphics.Rect;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;

public class NewAutoCompleteTextView extends AppCompatAutoCompleteTextView {
    public NewAutoCompleteTextView(Context context) {
        super(context);
    }

    public NewAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Any Exception from filtering the current text is caught and dropped, so the focus change
        // goes on regardless.
        try {
            performFiltering(this.getText(), 0);
        } catch (Exception e) {

        }

    }
    @Override
    public boolean enoughToFilter() {
        return true;
    }
}
