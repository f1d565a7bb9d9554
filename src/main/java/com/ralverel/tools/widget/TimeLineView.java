/*
 * Draws a thin vertical line through the centre of the view and, if a marker is set, a square
 * marker centred on it. setMarkerDrawable stores the marker and redraws, and onDraw sizes and
 * places it each time.
 */
package com.ralverel.tools.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * One step of a vertical time line: a line from top to bottom with a marker in the middle.
 */
public class TimeLineView extends View {

    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable mMarker;

    public TimeLineView(Context context) {
        this(context, null);
    }

    public TimeLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mLinePaint.setColor(Color.parseColor("#dddddd"));
        // The stroke width is one density unit, i.e. a 1dp line.
        mLinePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setMarkerDrawable(int resId) {
        mMarker = getResources().getDrawable(resId);
        // Redraws so the new marker shows at once.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        // The line runs the full height so stacked views join into one continuous line.
        canvas.drawLine(cx, 0, cx, getHeight(), mLinePaint);
        if (mMarker != null) {
            // The larger intrinsic side, capped at the view width, e.g. a 24 by 16 marker in a
            // 20px-wide view is drawn 20 by 20.
            int size = Math.min(getWidth(), Math.max(mMarker.getIntrinsicWidth(), mMarker.getIntrinsicHeight()));
            // Centring the square on both axes puts the marker on the line, halfway down.
            int left = (getWidth() - size) / 2;
            int top = (getHeight() - size) / 2;
            mMarker.setBounds(left, top, left + size, top + size);
            mMarker.draw(canvas);
        }
    }
}
