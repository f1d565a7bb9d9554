/*
 * A text view that keeps current and total counts and rewrites "current/total" when either is set;
 * both start at 0, so setting only a total of 5 shows "0/5".
 */
package com.garsavan.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 页码：显示 "当前页/总页数"
 */
public class PageNumView extends TextView {

    private int mCurrent;
    private int mTotal;

    public PageNumView(Context context) {
        super(context);
    }

    public PageNumView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTotal(int total) {
        mTotal = total;
        setText(mCurrent + "/" + mTotal);
    }

    public void setCurrent(int current) {
        mCurrent = current;
        setText(mCurrent + "/" + mTotal);
    }
}
