/*
 * A ViewPager whose swipe paging can be switched off by setSlide(false), after which both touch
 * hooks return false without reaching the base class.
 */
package com.garsavan.app.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可禁止手势滑动翻页的ViewPager（setCurrentItem不受影响）
 */
public class SlideViewPager extends ViewPager {

    private boolean mSlide = true;

    public SlideViewPager(Context context) {
        super(context);
    }

    public SlideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSlide(boolean slide) {
        mSlide = slide;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With mSlide false, the && stops the call before it reaches the base class, so the pager
        // neither intercepts nor handles the gesture, and its children still receive the touches.
        return mSlide && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mSlide && super.onTouchEvent(ev);
    }
}
