// Stand-in for SmartRefreshLayout 1.0.3 (com.scwang.smartrefresh): the handle a header receives from its layout in onInitialized.
package com.scwang.smartrefresh.layout.api;

public interface RefreshKernel {
    RefreshLayout getRefreshLayout();
}
