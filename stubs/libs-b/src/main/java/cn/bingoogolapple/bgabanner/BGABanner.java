// Stand-in for cn.bingoogolapple.bgabanner.BGABanner: a pager over local drawables (decoded
// within a BGALocalImageSize) or over given views, with a row of dots marking the page shown.
package cn.bingoogolapple.bgabanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class BGABanner extends RelativeLayout implements ViewPager.OnPageChangeListener {
    private final ViewPager viewPager;
    private final LinearLayout pointContainer;
    private final List<View> views = new ArrayList<>();
    private ViewPager.OnPageChangeListener pageChangeListener;

    public BGABanner(Context context) {
        this(context, null);
    }

    public BGABanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BGABanner(Context context, AttributeSet attrs, int defStyle) {
        // The attributes reach RelativeLayout only: this stub reads none of the banner's own XML
        // attributes, such as its dot drawables or auto-play switch, which the library does read.
        super(context, attrs, defStyle);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pointContainer = new LinearLayout(context);
        pointContainer.setGravity(Gravity.CENTER);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        int pad = dp(10);
        pointContainer.setPadding(pad, pad, pad, pad);
        addView(pointContainer, lp);
        viewPager.addOnPageChangeListener(this);
    }

    private int dp(float v) {
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** One page per drawable id, each decoded no larger than the size allows. */
    public void setData(BGALocalImageSize localImageSize, ImageView.ScaleType scaleType, @DrawableRes int... resIds) {
        List<View> list = new ArrayList<>();
        if (resIds != null) {
            for (int resId : resIds) {
                ImageView imageView = new ImageView(getContext());
                imageView.setScaleType(scaleType);
                Bitmap bitmap = decode(resId, localImageSize);
                if (bitmap != null) imageView.setImageBitmap(bitmap);
                else imageView.setImageResource(resId);
                list.add(imageView);
            }
        }
        setData(list);
    }

    private Bitmap decode(int resId, BGALocalImageSize size) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), resId, options);
            int sample = 1;
            if (size != null && options.outWidth > 0 && options.outHeight > 0) {
                while (options.outWidth / (sample * 2) >= size.getMaxWidth()
                        && options.outHeight / (sample * 2) >= size.getMaxHeight()) {
                    sample *= 2;
                }
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            return BitmapFactory.decodeResource(getResources(), resId, options);
        } catch (OutOfMemoryError | RuntimeException e) {
            return null;
        }
    }

    /** One page per view, in list order. */
    public void setData(List<View> views) {
        this.views.clear();
        if (views != null) this.views.addAll(views);
        // A plain adapter with one page per view, so there is no endless loop and no auto-play,
        // unlike the library's banner, which by default turns pages on its own when it has two or
        // more.
        viewPager.setAdapter(new Adapter());
        pointContainer.removeAllViews();
        if (this.views.size() > 1) {
            for (int i = 0; i < this.views.size(); i++) {
                View point = new View(getContext());
                LinearLayout.LayoutParams plp = new LinearLayout.LayoutParams(dp(6), dp(6));
                plp.setMargins(dp(3), 0, dp(3), 0);
                pointContainer.addView(point, plp);
            }
        }
        updatePoints(0);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        this.pageChangeListener = onPageChangeListener;
    }

    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    private void updatePoints(int selected) {
        for (int i = 0; i < pointContainer.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == selected ? Color.WHITE : Color.argb(0x80, 0xFF, 0xFF, 0xFF));
            pointContainer.getChildAt(i).setBackground(dot);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageChangeListener != null) pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        updatePoints(position);
        if (pageChangeListener != null) pageChangeListener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) pageChangeListener.onPageScrollStateChanged(state);
    }

    private class Adapter extends PagerAdapter {
        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = views.get(position);
            if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
