// Stand-in for BottomSheet (com.kennyc.bottomsheet): a dialog pinned to the bottom of the screen, full width, showing a
// custom view.
package com.kennyc.bottomsheet;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.StyleRes;

public class BottomSheet extends Dialog {
    BottomSheet(Context context, @StyleRes int theme, View view) {
        super(context, theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        setContentView(view);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public static class Builder {
        private final Context context;
        private final int style;
        private View view;

        public Builder(Context context, @StyleRes int style) {
            this.context = context;
            this.style = style;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public BottomSheet create() {
            return new BottomSheet(context, style, view);
        }
    }
}
