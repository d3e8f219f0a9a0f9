// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library): the default load-more row (a spinner, a retry text and an end text), built in code.
package com.chad.library.adapter.base.loadmore;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public final class SimpleLoadMoreView extends LoadMoreView {
    private static final int LOADING_ID = View.generateViewId();
    private static final int FAIL_ID = View.generateViewId();
    private static final int END_ID = View.generateViewId();

    @Override
    public View createView(Context context, ViewGroup parent) {
        float density = context.getResources().getDisplayMetrics().density;
        FrameLayout root = new FrameLayout(context);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (40 * density)));

        LinearLayout loading = new LinearLayout(context);
        loading.setId(LOADING_ID);
        loading.setGravity(Gravity.CENTER);
        ProgressBar bar = new ProgressBar(context);
        loading.addView(bar, new LinearLayout.LayoutParams((int) (20 * density), (int) (20 * density)));
        TextView loadingText = new TextView(context);
        loadingText.setText("正在加载中...");
        loading.addView(loadingText);
        root.addView(loading, new FrameLayout.LayoutParams(-1, -1));

        TextView fail = new TextView(context);
        fail.setId(FAIL_ID);
        fail.setGravity(Gravity.CENTER);
        fail.setText("加载失败，请点我重试");
        root.addView(fail, new FrameLayout.LayoutParams(-1, -1));

        TextView end = new TextView(context);
        end.setId(END_ID);
        end.setGravity(Gravity.CENTER);
        end.setText("没有更多数据");
        root.addView(end, new FrameLayout.LayoutParams(-1, -1));
        return root;
    }

    /**
     * This stub returns 0 because createView builds the row in code. The library instead returns
     * its own load-more layout resource here and inflates it.
     */
    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    protected int getLoadingViewId() {
        return LOADING_ID;
    }

    @Override
    protected int getLoadFailViewId() {
        return FAIL_ID;
    }

    @Override
    protected int getLoadEndViewId() {
        return END_ID;
    }
}
