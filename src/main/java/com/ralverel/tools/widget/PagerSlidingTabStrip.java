/*
 * Ties a strip of tabs to a ViewPager. setViewPager makes one equal-width TextView per adapter
 * page. It also adds a page-change listener that keeps mCurrentPosition and mCurrentOffset up to
 * date. onDraw reads those two fields to slide the underline between neighbouring tabs.
 * onPageSelected recolours the titles so that the selected one uses the theme accent. setViewPager
 * must be called before any tabs or indicator appear.
 */
package com.ralverel.tools.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tabs for a ViewPager, one per page titled with the adapter's page title, sharing the width.
 * A line under the tabs follows the pager as it scrolls; tapping a tab turns to its page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * Holds the tab views in page order, so the child index equals the page index.
     */
    private final LinearLayout mTabsContainer;
    private final Paint mIndicatorPaint = new Paint();
    private ViewPager mPager;
    /**
     * Page whose tab the indicator starts from, the left page of a scroll in progress.
     */
    private int mCurrentPosition;
    /**
     * Fraction from 0 to 1 of the way toward the next page, as reported by onPageScrolled.
     */
    private float mCurrentOffset;
    /**
     * Colour of the selected title and the indicator.
     */
    private int mAccentColor;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Stretches the container to at least the view's width so the weighted tabs fill it.
        setFillViewport(true);
        // ViewGroups skip onDraw by default; without this the indicator would not be drawn.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        TypedValue value = new TypedValue();
        // The theme's colorAccent is used when it resolves, otherwise the fixed fallback colour.
        mAccentColor = context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true) ? value.data : Color.parseColor("#3399ff");
        mIndicatorPaint.setColor(mAccentColor);
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        // Clears the tabs of any earlier pager so they are rebuilt from the current adapter.
        mTabsContainer.removeAllViews();
        // The pager must already have an adapter; getAdapter() is used without a check.
        int count = pager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(position);
                }
            });
            // Zero width with weight 1 splits the width equally between the tabs.
            mTabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Storing position and offset then calling invalidate lets onDraw move the line on
                // every scroll frame.
                mCurrentPosition = position;
                mCurrentOffset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                updateTabColors(position);
            }
        });
        // Starts the indicator and the colours on the pager's current page before any scroll event
        // arrives.
        mCurrentPosition = pager.getCurrentItem();
        updateTabColors(mCurrentPosition);
    }

    private void updateTabColors(int selected) {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            ((TextView) mTabsContainer.getChildAt(i)).setTextColor(i == selected ? mAccentColor : Color.GRAY);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // No child exists before setViewPager or when the adapter has no pages, so nothing is
        // drawn.
        View tab = mTabsContainer.getChildAt(mCurrentPosition);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
        // The edges are interpolated toward the next tab, e.g. tabs at 0 to 100 and 100 to 200
        // with offset 0.25 give a line from 25 to 125.
        if (next != null && mCurrentOffset > 0f) {
            left += (next.getLeft() - left) * mCurrentOffset;
            right += (next.getRight() - right) * mCurrentOffset;
        }
        // The line is 2dp thick, drawn along the bottom edge.
        float lineHeight = 2 * getResources().getDisplayMetrics().density;
        canvas.drawRect(left, getHeight() - lineHeight, right, getHeight(), mIndicatorPaint);
    }
}
