// Stand-in for com.like.LikeButton: a heart that toggles liked/unliked on click and tells an
// OnLikeListener; setLiked changes the state without telling it.
package com.like;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class LikeButton extends FrameLayout implements View.OnClickListener {
    private final HeartView heart;
    private OnLikeListener likeListener;
    private boolean isChecked;

    public LikeButton(Context context) {
        this(context, null);
    }

    public LikeButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LikeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        heart = new HeartView(context);
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        addView(heart, new LayoutParams(size, size, android.view.Gravity.CENTER));
        setOnClickListener(this);
    }

    public void setOnLikeListener(OnLikeListener likeListener) {
        this.likeListener = likeListener;
    }

    public void setLiked(Boolean status) {
        isChecked = status != null && status;
        heart.invalidate();
    }

    @Override
    public void onClick(View v) {
        if (!isEnabled()) return;
        isChecked = !isChecked;
        heart.invalidate();
        if (likeListener != null) {
            if (isChecked) likeListener.liked(this);
            else likeListener.unLiked(this);
        }
    }

    private class HeartView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        HeartView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float w = getWidth(), h = getHeight();
            path.reset();
            path.moveTo(w / 2, h * 0.9f);
            path.cubicTo(-w * 0.1f, h * 0.45f, w * 0.15f, -h * 0.1f, w / 2, h * 0.25f);
            path.cubicTo(w * 0.85f, -h * 0.1f, w * 1.1f, h * 0.45f, w / 2, h * 0.9f);
            path.close();
            if (isChecked) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.rgb(0xF4, 0x43, 0x36));
            } else {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(w / 12f);
                paint.setColor(Color.GRAY);
            }
            canvas.drawPath(path, paint);
        }
    }
}
