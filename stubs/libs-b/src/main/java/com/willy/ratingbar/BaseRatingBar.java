// Stand-in for com.willy.ratingbar.BaseRatingBar (SimpleRatingBar): a row of stars showing a
// rating, which the user sets by touch unless the bar is disabled or an indicator.
package com.willy.ratingbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class BaseRatingBar extends LinearLayout {
    private int numStars = 5;
    private float rating;
    private float stepSize = 1f;
    private boolean isIndicator;
    private boolean clickable = true;
    private int starWidth, starHeight, starPadding;
    private Drawable emptyDrawable, filledDrawable;

    public BaseRatingBar(Context context) {
        this(context, null);
    }

    public BaseRatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a;
        if ((a = read(attrs, "srb_numStars")) != null) { numStars = Math.max(1, a.getInt(0, numStars)); a.recycle(); }
        if ((a = read(attrs, "srb_stepSize")) != null) { stepSize = a.getFloat(0, stepSize); a.recycle(); }
        if ((a = read(attrs, "srb_isIndicator")) != null) { isIndicator = a.getBoolean(0, false); a.recycle(); }
        if ((a = read(attrs, "srb_clickable")) != null) { clickable = a.getBoolean(0, true); a.recycle(); }
        starWidth = starHeight = (int) (24 * density);
        if ((a = read(attrs, "srb_starWidth")) != null) { starWidth = a.getDimensionPixelSize(0, starWidth); a.recycle(); }
        if ((a = read(attrs, "srb_starHeight")) != null) { starHeight = a.getDimensionPixelSize(0, starHeight); a.recycle(); }
        if ((a = read(attrs, "srb_starPadding")) != null) { starPadding = a.getDimensionPixelSize(0, 0); a.recycle(); }
        if ((a = read(attrs, "srb_drawableEmpty")) != null) { emptyDrawable = a.getDrawable(0); a.recycle(); }
        if ((a = read(attrs, "srb_drawableFilled")) != null) { filledDrawable = a.getDrawable(0); a.recycle(); }
        float initial = 0;
        if ((a = read(attrs, "srb_rating")) != null) { initial = a.getFloat(0, 0); a.recycle(); }
        for (int i = 0; i < numStars; i++) {
            StarView star = new StarView(context);
            LayoutParams lp = new LayoutParams(starWidth, starHeight);
            lp.setMargins(starPadding, starPadding, starPadding, starPadding);
            addView(star, lp);
        }
        setRating(initial);
    }

    private TypedArray read(AttributeSet attrs, String name) {
        if (attrs == null) return null;
        int id = getResources().getIdentifier(name, "attr", getContext().getPackageName());
        if (id == 0) return null;
        TypedArray a = getContext().obtainStyledAttributes(attrs, new int[]{id});
        if (!a.hasValue(0)) {
            a.recycle();
            return null;
        }
        return a;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        if (rating > numStars) rating = numStars;
        if (rating < 0) rating = 0;
        this.rating = rating;
        for (int i = 0; i < getChildCount(); i++) {
            float fill = rating - i;
            ((StarView) getChildAt(i)).setFill(fill >= 1 ? 1f : Math.max(0f, fill));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isIndicator || !clickable || !isEnabled()) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float x = event.getX();
                float value = 0;
                for (int i = 0; i < getChildCount(); i++) {
                    View star = getChildAt(i);
                    if (x >= star.getRight()) {
                        value = i + 1;
                    } else if (x > star.getLeft()) {
                        float part = (x - star.getLeft()) / Math.max(1, star.getWidth());
                        value = i + part;
                        break;
                    } else {
                        break;
                    }
                }
                if (stepSize > 0) {
                    value = (float) Math.ceil(value / stepSize - 1e-4) * stepSize;
                }
                // Touching the star that already matches the rating keeps that rating here, while
                // the library by default clears the rating to zero.
                setRating(value);
                // No rating-change listener is notified here, while the library reports each
                // change through its OnRatingChangeListener.
                if (event.getAction() == MotionEvent.ACTION_UP) performClick();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** One star: the empty look, with the filled look drawn over its left part. */
    private class StarView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private float fill;

        StarView(Context context) {
            super(context);
        }

        void setFill(float fill) {
            this.fill = fill;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int w = getWidth(), h = getHeight();
            drawStar(canvas, emptyDrawable, Color.LTGRAY, w, h);
            if (fill > 0) {
                canvas.save();
                canvas.clipRect(0, 0, w * fill, h);
                drawStar(canvas, filledDrawable, Color.rgb(0xFF, 0xC1, 0x07), w, h);
                canvas.restore();
            }
        }

        private void drawStar(Canvas canvas, Drawable d, int color, int w, int h) {
            if (d != null) {
                d.setBounds(0, 0, w, h);
                d.draw(canvas);
                return;
            }
            // With no drawable set, this stub draws a plain five-point star in light gray or
            // amber, while the library falls back to its own bundled star drawables.
            path.reset();
            float cx = w / 2f, cy = h / 2f, outer = Math.min(w, h) / 2f, inner = outer * 0.4f;
            for (int i = 0; i < 10; i++) {
                double angle = Math.PI / 2 + i * Math.PI / 5;
                float r = i % 2 == 0 ? outer : inner;
                float px = cx + (float) (r * Math.cos(angle));
                float py = cy - (float) (r * Math.sin(angle));
                if (i == 0) path.moveTo(px, py);
                else path.lineTo(px, py);
            }
            path.close();
            paint.setColor(color);
            canvas.drawPath(path, paint);
        }
    }
}
