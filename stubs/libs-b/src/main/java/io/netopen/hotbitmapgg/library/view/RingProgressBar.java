// Stand-in for io.netopen.hotbitmapgg.library.view.RingProgressBar: a ring whose arc and centre
// percentage show progress out of max.
package io.netopen.hotbitmapgg.library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class RingProgressBar extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    private int progress;
    private boolean textIsShow = true;

    public RingProgressBar(Context context) {
        this(context, null);
    }

    public RingProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RingProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(readColor(attrs, "ringColor", Color.LTGRAY));
        ringPaint.setStrokeWidth(readDimen(attrs, "ringWidth", 5 * density));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(readColor(attrs, "ringProgressColor", Color.GREEN));
        progressPaint.setStrokeWidth(ringPaint.getStrokeWidth());
        // The centre text always takes the progress colour and a fixed 16sp size, and any
        // textColor or textSize attribute is ignored. The library reads both from the layout.
        textPaint.setColor(progressPaint.getColor());
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textIsShow = readBoolean(attrs, "textIsShow", true);
    }

    public synchronized int getProgress() {
        return progress;
    }

    /**
     * A negative value is clamped to 0 here, where the library throws IllegalArgumentException. No
     * listener is told when progress reaches max.
     */
    public synchronized void setProgress(int progress) {
        if (progress < 0) progress = 0;
        if (progress > max) progress = max;
        this.progress = progress;
        postInvalidate();
    }

    public synchronized int getMax() {
        return max;
    }

    public synchronized void setMax(int max) {
        if (max > 0) this.max = max;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) - ringPaint.getStrokeWidth() / 2f;
        if (radius <= 0) return;
        canvas.drawCircle(cx, cy, radius, ringPaint);
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(oval, -90, 360f * progress / max, false, progressPaint);
        if (textIsShow) {
            String text = (int) (100f * progress / max) + "%";
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            canvas.drawText(text, cx, cy - (fm.ascent + fm.descent) / 2f, textPaint);
        }
    }

    private int attrId(String name) {
        return getResources().getIdentifier(name, "attr", getContext().getPackageName());
    }

    private int readColor(AttributeSet attrs, String name, int def) {
        int id = attrId(name);
        if (attrs == null || id == 0) return def;
        TypedArray a = getContext().obtainStyledAttributes(attrs, new int[]{id});
        try { return a.getColor(0, def); } finally { a.recycle(); }
    }

    private float readDimen(AttributeSet attrs, String name, float def) {
        int id = attrId(name);
        if (attrs == null || id == 0) return def;
        TypedArray a = getContext().obtainStyledAttributes(attrs, new int[]{id});
        try { return a.getDimension(0, def); } finally { a.recycle(); }
    }

    private boolean readBoolean(AttributeSet attrs, String name, boolean def) {
        int id = attrId(name);
        if (attrs == null || id == 0) return def;
        TypedArray a = getContext().obtainStyledAttributes(attrs, new int[]{id});
        try { return a.getBoolean(0, def); } finally { a.recycle(); }
    }
}
