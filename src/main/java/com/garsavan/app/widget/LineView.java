/*
 * A view whose width is set through setLayoutWidth, which an ObjectAnimator can drive by the
 * property name "layoutWidth"; each new width is also passed to the listener.
 */
package com.garsavan.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 进度线：宽度可由属性动画 "layoutWidth" 改变，每次改变通知监听者
 */
public class LineView extends View {

    public interface OnLineWidthListener {
        void onLayoutWidth(int width);
    }

    private OnLineWidthListener mListener;

    public LineView(Context context) {
        super(context);
    }

    public LineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLineWidthListener(OnLineWidthListener listener) {
        mListener = listener;
    }

    public void setLayoutWidth(int width) {
        // The view must already have layout params, e.g. from being in a parent; otherwise this is
        // null and the next line throws.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = width;
        setLayoutParams(params);
        if (mListener != null) {
            mListener.onLayoutWidth(width);
        }
    }
}
