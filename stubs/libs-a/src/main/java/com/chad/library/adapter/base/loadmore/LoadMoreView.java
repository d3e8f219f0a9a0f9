// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library): the last row of a paged list, which tells
// whether the next page is on its way, failed (tap to retry) or there is none. A subclass names its layout and the
// three children that stand for those states; the adapter keeps the state and has the row show it.
package com.chad.library.adapter.base.loadmore;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class LoadMoreView {
    /** What the row shows: nothing yet, the loading child, the retry child or the end child. */
    public enum State { IDLE, LOADING, FAILED, ENDED }

    public abstract int getLayoutId();

    protected abstract int getLoadingViewId();

    protected abstract int getLoadFailViewId();

    protected abstract int getLoadEndViewId();

    /** The row's view; inflated from getLayoutId() unless a subclass builds it. */
    public View createView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(getLayoutId(), parent, false);
    }

    /** Makes the child of this state the only one visible in the row. */
    public void show(View row, State state) {
        toggle(row, getLoadingViewId(), state == State.LOADING);
        toggle(row, getLoadFailViewId(), state == State.FAILED);
        toggle(row, getLoadEndViewId(), state == State.ENDED);
    }

    private static void toggle(View row, int childId, boolean on) {
        View child = childId == 0 ? null : row.findViewById(childId);
        if (child != null) {
            child.setVisibility(on ? View.VISIBLE : View.GONE);
        }
    }
}
