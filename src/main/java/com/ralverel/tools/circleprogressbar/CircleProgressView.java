/*
 * Draws one blue arc whose sweep comes from a percentage, and keeps redrawing itself until the
 * sweep reaches a full circle. setupprogress sets the sweep. onDraw draws the arc and then does
 * one of three things: it schedules another frame, it resets the arc, or it calls the owning
 * MasterLayout's showResultIcon. mSize is derived from the screen area. It sets both the arc
 * bounds and the size the view asks for when measured.
 */
package com.ralverel.tools.circleprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.View;

public class CircleProgressView extends View {

    /**
     * Controls the end of onDraw. 0 keeps redrawing while the sweep is under 360. 1 makes the next
     * draw reset the sweep to zero and set the state back to 0.
     */
    private int mState = 0;

    private Paint mArcPaint;
    private Paint mFillPaint;
    private MasterLayout mParent;
    int mSize = 0;
    RectF mBounds;
    private float mStartAngle;
    float mSweepAngle;

    public CircleProgressView(Context context, MasterLayout parent) {
        super(context);
        this.mParent = parent;
        initDrawing();
    }

    private void initDrawing() {

        mArcPaint = new Paint();
        DisplayMetrics mDisplayMetrics = this.getContext().getResources().getDisplayMetrics();

        int width_pixels = mDisplayMetrics.widthPixels;
        int height_pixels = mDisplayMetrics.heightPixels;
        // This is the side of a square covering one percent of the screen area; for 1080×1920 it
        // is sqrt(20736) = 144 px.
        mSize = (int) Math.sqrt(((float) (width_pixels * height_pixels)) * 0.01);

        mArcPaint.setAntiAlias(true);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setColor(Color.rgb(0, 161, 234));

        mArcPaint.setStrokeWidth(7);

        mFillPaint = new Paint();
        mFillPaint.setAntiAlias(true);
        mFillPaint.setColor(Color.TRANSPARENT);

        // The 5% inset keeps the 7 px stroke, which extends 3.5 px outside the bounds, inside the
        // view; for mSize 144 the bounds run 7.2 to 136.8.
        float left = (float) (mSize * 0.05);
        float right = (float) (mSize * 0.95);
        float top = (float) (mSize * 0.05);
        float bottom = (float) (mSize * 0.95);

        mBounds = new RectF(left, top, right, bottom);

    }

    @Override
    protected void onDraw(Canvas canvas) {

        canvas.drawArc(mBounds, this.mStartAngle, this.mSweepAngle, false, mArcPaint);

        // With -90 the arc begins at the top, because canvas angles are measured clockwise from
        // the 3 o'clock direction.
        mStartAngle = -90;
        // Calling invalidate from onDraw schedules the next frame, so the view keeps redrawing
        // until setupprogress pushes the sweep to 360 or more.
        if (this.mSweepAngle < 360 && this.mState == 0) {
            this.invalidate();
        } else if (this.mState == 1) {
            this.mSweepAngle = 0;
            this.mStartAngle = -90;
            this.mState = 0;
            this.invalidate();
        } else {
            this.mSweepAngle = 0;
            this.mStartAngle = -90;
            this.mParent.showResultIcon();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        // mSize is the preferred size: it is used as-is when unspecified and caps the size under
        // AT_MOST.
        int defaultMinSize = mSize;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int width;
        int height;
        //Measure Width
        if (widthMode == MeasureSpec.EXACTLY) {
            //Must be this size
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            width = Math.min(defaultMinSize, widthSize);
        } else {
            //Be whatever you want
            width = defaultMinSize;
        }
        //Measure Height

        if (heightMode == MeasureSpec.EXACTLY) {
            //Must be this size
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            height = Math.min(defaultMinSize, heightSize);
        } else {
            //Be whatever you want
            height = defaultMinSize;
        }
        setMeasuredDimension(width, height);
    }


    public void setupprogress(int per){
        // Maps a 0–100 percentage to degrees; for example 50 gives 180 and 100 gives 360, which
        // ends the redraw loop on the next onDraw.
        this.mSweepAngle = (float) (per * 3.60);
    }
}
