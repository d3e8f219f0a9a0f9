// Stand-in for com.flyco.tablayout.SlidingTabLayout: a scrolling row of tab titles bound to a
// ViewPager; tapping a tab turns the pager, turning the pager moves the underline and colours.
package com.flyco.tablayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

/**
 * Builds one FrameLayout with a centred TextView per title, keeps the selected tab coloured and
 * scrolled to the middle, and draws an underline that slides between tabs as the pager scrolls.
 * Attributes are looked up by name at runtime, and only nine tl_ ones are read. Other library
 * attributes, such as tl_indicator_style, tl_indicator_corner_radius, tl_underline_height,
 * tl_divider_width or tl_tab_width, are ignored, so the indicator is always a plain rectangle at
 * the bottom with no rounding, margins or dividers.
 */
public class SlidingTabLayout extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private ArrayList<String> titles;
    private OnTabSelectListener listener;
    private int currentTab;
    private float currentPositionOffset;
    private int tabCount;

    private int textSelectColor = Color.parseColor("#ffffff");
    private int textUnselectColor = Color.parseColor("#AAffffff");
    private float textSize;
    private boolean tabSpaceEqual;
    private float tabPadding;
    private float indicatorHeight;
    private float indicatorWidth = -1;
    private boolean textBold;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFillViewport(true);
        setWillNotDraw(false);
        setClipChildren(false);
        setClipToPadding(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        tabPadding = dp(20);
        indicatorHeight = dp(2);
        indicatorPaint.setColor(Color.parseColor("#ffffff"));
        TypedArray a;
        if ((a = read(attrs, "tl_textSelectColor")) != null) { textSelectColor = a.getColor(0, textSelectColor); a.recycle(); }
        if ((a = read(attrs, "tl_textUnselectColor")) != null) { textUnselectColor = a.getColor(0, textUnselectColor); a.recycle(); }
        if ((a = read(attrs, "tl_textsize")) != null) { textSize = a.getDimension(0, textSize); a.recycle(); }
        // tl_textBold is read as on or off: any non-zero value bolds only the selected tab. The
        // library's "both" value, which bolds every tab, therefore acts here like "select".
        if ((a = read(attrs, "tl_textBold")) != null) { textBold = a.getInt(0, 0) != 0; a.recycle(); }
        if ((a = read(attrs, "tl_tab_space_equal")) != null) { tabSpaceEqual = a.getBoolean(0, false); a.recycle(); }
        if ((a = read(attrs, "tl_tab_padding")) != null) { tabPadding = a.getDimension(0, tabPadding); a.recycle(); }
        if ((a = read(attrs, "tl_indicator_color")) != null) { indicatorPaint.setColor(a.getColor(0, Color.WHITE)); a.recycle(); }
        if ((a = read(attrs, "tl_indicator_height")) != null) { indicatorHeight = a.getDimension(0, indicatorHeight); a.recycle(); }
        if ((a = read(attrs, "tl_indicator_width")) != null) { indicatorWidth = a.getDimension(0, -1); a.recycle(); }
    }

    private float dp(float v) {
        return v * getResources().getDisplayMetrics().density;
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

    /** Binds to a pager whose adapter gives the titles. */
    public void setViewPager(ViewPager vp) {
        if (vp == null || vp.getAdapter() == null) {
            throw new IllegalStateException("ViewPager or ViewPager adapter can not be NULL !");
        }
        this.viewPager = vp;
        this.titles = null;
        bind();
    }

    /** Fills the pager with the fragments and binds the tabs to it with the given titles. */
    public void setViewPager(ViewPager vp, String[] titles, FragmentActivity fa, final ArrayList<Fragment> fragments) {
        if (vp == null) throw new IllegalStateException("ViewPager can not be NULL !");
        if (titles == null || titles.length == 0) throw new IllegalStateException("Titles can not be EMPTY !");
        this.viewPager = vp;
        this.titles = new ArrayList<>();
        java.util.Collections.addAll(this.titles, titles);
        vp.setAdapter(new FragmentPagerAdapter(fa.getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return SlidingTabLayout.this.titles.get(position);
            }
        });
        bind();
    }

    private void bind() {
        viewPager.removeOnPageChangeListener(this);
        viewPager.addOnPageChangeListener(this);
        currentTab = viewPager.getCurrentItem();
        notifyDataSetChanged();
    }

    /** Rebuilds the tabs from the titles (or the pager's page titles). */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        tabCount = titles != null ? titles.size() : (adapter == null ? 0 : adapter.getCount());
        int titleId = getResources().getIdentifier("tv_tab_title", "id", getContext().getPackageName());
        for (int i = 0; i < tabCount; i++) {
            CharSequence title = titles != null ? titles.get(i) : adapter.getPageTitle(i);
            FrameLayout tab = new FrameLayout(getContext());
            TextView tv = new TextView(getContext());
            if (titleId != 0) tv.setId(titleId);
            tv.setText(title);
            tv.setGravity(Gravity.CENTER);
            tv.setSingleLine();
            tab.addView(tv, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewPager.getCurrentItem() != position) {
                        viewPager.setCurrentItem(position);
                        if (listener != null) listener.onTabSelect(position);
                    } else if (listener != null) {
                        listener.onTabReselect(position);
                    }
                }
            });
            LinearLayout.LayoutParams lp = tabSpaceEqual
                    ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            tab.setPadding((int) tabPadding, 0, (int) tabPadding, 0);
            tabsContainer.addView(tab, lp);
        }
        updateTabStyles();
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabCount; i++) {
            TextView tv = getTitleView(i);
            tv.setTextColor(i == currentTab ? textSelectColor : textUnselectColor);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tv.getPaint().setFakeBoldText(textBold && i == currentTab);
        }
        invalidate();
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public void setCurrentTab(int currentTab) {
        this.currentTab = currentTab;
        viewPager.setCurrentItem(currentTab);
    }

    public TextView getTitleView(int tab) {
        return (TextView) ((ViewGroup) tabsContainer.getChildAt(tab)).getChildAt(0);
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentTab = position;
        currentPositionOffset = positionOffset;
        scrollToCurrentTab();
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        currentTab = position;
        updateTabStyles();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void scrollToCurrentTab() {
        if (tabCount <= 0) return;
        View tab = tabsContainer.getChildAt(currentTab);
        if (tab == null) return;
        int offset = (int) (currentPositionOffset * tab.getWidth());
        int newScrollX = tab.getLeft() + offset - (getWidth() / 2 - tab.getWidth() / 2);
        smoothScrollTo(newScrollX, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tabCount <= 0 || isInEditMode()) return;
        View current = tabsContainer.getChildAt(currentTab);
        if (current == null) return;
        float left = current.getLeft(), right = current.getRight();
        if (currentPositionOffset > 0 && currentTab < tabCount - 1) {
            View next = tabsContainer.getChildAt(currentTab + 1);
            left += currentPositionOffset * (next.getLeft() - left);
            right += currentPositionOffset * (next.getRight() - right);
        }
        if (indicatorWidth >= 0) {
            float center = (left + right) / 2f;
            left = center - indicatorWidth / 2f;
            right = center + indicatorWidth / 2f;
        }
        int height = getHeight();
        canvas.drawRect(left + getPaddingLeft(), height - indicatorHeight, right + getPaddingLeft(), height, indicatorPaint);
    }
}
