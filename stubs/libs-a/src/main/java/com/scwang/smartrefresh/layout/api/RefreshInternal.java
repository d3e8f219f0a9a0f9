// Stand-in for SmartRefreshLayout 1.0.3 (com.scwang.smartrefresh): what a header shares with the layout that shows it.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public interface RefreshInternal extends OnStateChangedListener {
    @NonNull
    View getView();

    SpinnerStyle getSpinnerStyle();

    void setPrimaryColors(int... colors);

    void onInitialized(RefreshKernel kernel, int height, int extendHeight);

    void onHorizontalDrag(float percentX, int offsetX, int offsetMax);

    void onStartAnimator(RefreshLayout layout, int height, int extendHeight);

    /** Called when the refresh ends; returns how many ms the header stays before closing. */
    int onFinish(RefreshLayout layout, boolean success);

    boolean isSupportHorizontalDrag();
}
