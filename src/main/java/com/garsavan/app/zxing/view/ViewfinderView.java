/*
 * Draws a centred square scan frame, three quarters of the view's shorter side, with a 2-pixel
 * white border. A green line inside it moves 6 pixels down on each draw and wraps back to the top.
 * Each draw schedules a redraw of just the frame area 50 ms later, so the animation keeps running
 * once the view has been drawn.
 */
package com.garsavan.app.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 盖在相机预览上的取景框：框外变暗，框内一条上下移动的扫描线
 */
public final class ViewfinderView extends View {

    private static final long ANIMATION_DELAY = 50L;
    private static final int MASK_COLOR = 0x60000000;
    private static final int FRAME_COLOR = 0xFFFFFFFF;
    private static final int LASER_COLOR = 0xFF00CC66;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int laserY;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Example: a 1080 by 1920 view gives side 810, left 135, top 555, right 945 and bottom
        // 1365.
        int side = Math.min(width, height) * 3 / 4;
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        int right = left + side;
        int bottom = top + side;

        paint.setColor(MASK_COLOR);
        canvas.drawRect(0, 0, width, top, paint);
        canvas.drawRect(0, top, left, bottom, paint);
        canvas.drawRect(right, top, width, bottom, paint);
        canvas.drawRect(0, bottom, width, height, paint);

        paint.setColor(FRAME_COLOR);
        canvas.drawRect(left, top, right, top + 2, paint);
        canvas.drawRect(left, top, left + 2, bottom, paint);
        canvas.drawRect(right - 2, top, right, bottom, paint);
        canvas.drawRect(left, bottom - 2, right, bottom, paint);

        laserY += 6;
        // laserY starts at 0, so on the first draw it lies above top and is reset to just inside
        // the border. The line wraps before it would reach the bottom border.
        if (laserY < top || laserY >= bottom - 2) {
            laserY = top + 2;
        }
        paint.setColor(LASER_COLOR);
        canvas.drawRect(left + 4, laserY, right - 4, laserY + 2, paint);
        // Only the frame rectangle is redrawn; the mask outside it does not change between draws.
        postInvalidateDelayed(ANIMATION_DELAY, left, top, right, bottom);
    }

    public void drawViewfinder() {
        invalidate();
    }
}
