// Stand-in for AndroidSlidingUpPanel (com.sothree.slidinguppanel): the served 3.4.0 is built on the
// old support library (ScrollerCompat), which can't stand beside androidx. The first child fills
// the layout; the second is the panel at the bottom, showing panelHeight of itself when collapsed
// and all of itself when expanded. A vertical drag on the drag view (the panel by default) moves
// it between the two; listeners hear each change of state.
package com.sothree.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SlidingUpPanelLayout extends ViewGroup {
    public enum PanelState {
        EXPANDED, COLLAPSED, ANCHORED, HIDDEN, DRAGGING
    }

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelStateChanged(View panel, PanelState previousState, PanelState newState);
    }

    private final List<PanelSlideListener> listeners = new ArrayList<>();
    private PanelState state = PanelState.COLLAPSED;
    private int panelHeight;
    private View dragView;
    private float downY;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        panelHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 68, getResources().getDisplayMetrics());
    }

    public int getPanelHeight() {
        return panelHeight;
    }

    public void setPanelHeight(int height) {
        panelHeight = height;
        requestLayout();
    }

    public void setDragView(View view) {
        if (dragView != null) dragView.setOnTouchListener(null);
        dragView = view;
        if (view != null) view.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return drag(event);
            }
        });
    }

    public void addPanelSlideListener(PanelSlideListener listener) {
        if (listener != null) listeners.add(listener);
    }

    public void removePanelSlideListener(PanelSlideListener listener) {
        listeners.remove(listener);
    }

    public PanelState getPanelState() {
        return state;
    }

    /**
     * The new state takes effect at the next layout with no animation, and each listener gets a
     * single onPanelSlide of 1 or 0. The library slides the panel and reports each offset on the
     * way, and it throws on null or DRAGGING, which this stub ignores.
     */
    public void setPanelState(PanelState newState) {
        if (newState == null || newState == PanelState.DRAGGING || newState == state) return;
        PanelState previous = state;
        state = newState;
        requestLayout();
        View panel = panel();
        for (PanelSlideListener l : new ArrayList<>(listeners)) {
            l.onPanelSlide(panel, newState == PanelState.EXPANDED ? 1f : 0f);
            l.onPanelStateChanged(panel, previous, newState);
        }
    }

    private View panel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    /**
     * Only the distance between press and release counts here: more than 20 pixels up expands the
     * panel and more than 20 down collapses it. Unlike the library, the panel does not follow the
     * finger while dragging.
     */
    private boolean drag(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getRawY();
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float dy = event.getRawY() - downY;
            if (dy < -20) setPanelState(PanelState.EXPANDED);
            else if (dy > 20) setPanelState(PanelState.COLLAPSED);
            return true;
        }
        return event.getActionMasked() == MotionEvent.ACTION_MOVE;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childHeight = i == 0 ? height - (state == PanelState.HIDDEN ? 0 : panelHeight) : height;
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    i == 0 ? MeasureSpec.makeMeasureSpec(Math.max(0, childHeight), MeasureSpec.EXACTLY)
                            : MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (i == 0) {
                child.layout(0, 0, r - l, child.getMeasuredHeight());
                continue;
            }
            int shown = state == PanelState.HIDDEN ? 0
                    : state == PanelState.COLLAPSED ? Math.min(panelHeight, child.getMeasuredHeight()) : child.getMeasuredHeight();
            child.layout(0, height - shown, r - l, height - shown + child.getMeasuredHeight());
        }
    }
}
