// Stand-in for SmartRefreshLayout 1.0.3 (com.scwang.smartrefresh): the layout as seen by headers and listeners.
package com.scwang.smartrefresh.layout.api;

import androidx.annotation.ColorRes;

public interface RefreshLayout {
    RefreshLayout setPrimaryColorsId(@ColorRes int... primaryColorId);
}
