// Stand-in for SmartRefreshLayout 1.0.3 (com.scwang.smartrefresh): makes the header of layouts that have none of their own.
package com.scwang.smartrefresh.layout.api;

import android.content.Context;

import androidx.annotation.NonNull;

public interface DefaultRefreshHeaderCreater {
    @NonNull
    RefreshHeader createRefreshHeader(Context context, RefreshLayout layout);
}
