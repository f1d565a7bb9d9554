/*
 * Draws an animated sine-wave strip as stroked paths. configure sets the wavelength scale,
 * amplitude and phase step; updateBounds turns the measured width into the sine's angular speed;
 * buildPaths advances the phase and rebuilds a front path, a back path and, in multi-line mode,
 * three scaled copies of the front curve. onDraw only strokes what buildPaths last produced, while
 * a WaveTicker runnable is posted on the view's queue whenever animation starts or the window
 * becomes visible. Colours reach the paints only through updatePaints, so it must run after the
 * colour setters.
 */
package com.garsavan.app.ui.widget.waveLine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.garsavan.app.R;

import java.util.ArrayList;
import java.util.List;

class Wave extends View {

    /** 系数，与长度参数相乘得到波长系数 */
    private final float waveScaleFactor = (1 / (float) 2);

    /** 我们用于绘制波的画笔 */
    private Paint frontPaint;
    private Paint backPaint;

    /** 每次刷新时波的相位增量 */
    private float speed;
    /** 系数，决定波纹移动速度 */
    private final float speedFactor = (float) (1.0 / 50.0);
    /** 波长 */
    private float wavelength;
    /** 波长系数，决定波长 */
    private float waveScale;
    /** 正弦函数中的角速度，由波长决定 */
    private double angularSpeed;

    /** 步进值 px*/
    private final float stepSize = 20;

    /** 波的相位 */
    private float phase;
    /** 波的移动偏移量 */
    private float offset;

    /** 振幅 */
    private int amplitude;

    /** 计算前后波时使用 */
    private int left;
    private int bottom;
    private int right;
    /**
     * Last sampled x is one step past right, so the curve reaches the right edge before the path
     * drops to the bottom corner.
     */
    private float loopEnd;

    private final double twoPi = 2 * Math.PI;


    /** 前/后波颜色 */
    private int frontColor;
    private int backColor;

    /** 是否启用多层 */
    private boolean multiLine;

    private boolean showFill;

    private WaveTicker refreshTicker;

    // Paths
    Path wavePath = new Path();
    Path backWavePath = new Path();
    /**
     * Three extra front curves used only in multi-line mode; the two-argument constructor creates
     * them, while the three-argument one leaves the list null.
     */
    List<Path> paths;

    public Wave(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.waveViewStyle);
        paths = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            paths.add(new Path());
        }
    }

    public Wave(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paths = null;
        frontPaint = new Paint();
        backPaint = new Paint();
        phase = 0;
    }

    /**
     * With length 2 this gives 0.5 × 2 = 1, so one wavelength spans the full view width.
     */
    private float computeWaveScale(int workingWaveScale) {
        return waveScaleFactor * workingWaveScale;
    }

    private float computeSpeed(int workingWaveSpeed) {
        return speedFactor * workingWaveSpeed;
    }

    /**
     * 每次刷新时我们计算波的新偏移量 <br>
     * 我们通过将新工作值添加到当前偏移量并从那里绘图来实现它 <br>
     * */
    final void buildPaths() {
        // Reset previously used values
        wavePath.reset();
        backWavePath.reset();
        if (multiLine) {
            for (int i = 0; i < paths.size(); i++) {
                paths.get(i).reset();
            }
        }

        // The phase moves by speed before sampling, so each rebuild shifts the wave; with speed
        // 0.2 the curve moves 0.2 radians per call.
        advancePhase();

        float startAtLeft = 0;

        // front waves
        {
            wavePath.moveTo(left, bottom); // left, bottom of canvas
            // Add additional offset so its out of the initial view
            for (float x = startAtLeft; x <= loopEnd; x += stepSize) {
                float y;
                // Adding π inverts the sine, and adding amplitude lifts the range from
                // −amplitude..amplitude to 0..2·amplitude, matching the height set in configure;
                // amplitude 50 gives y between 0 and 100.
                y = (float) (amplitude * Math.sin(angularSpeed * x + phase + Math.PI) + amplitude);
                wavePath.lineTo(x, y);

                if (multiLine) {
                    for (int d = 1; d <= paths.size(); d++) {
                        // Each copy stays on the same side of the centre line as the front curve
                        // but scales its distance by cos²(6d), about 0.92, 0.71 and 0.44 for d =
                        // 1, 2, 3; at y = 80 with amplitude 50, alpha is 30 and the first copy
                        // sits near 77.7.
                        double alpha = Math.abs(y - amplitude);
                        double beta = alpha * Math.cos(d * 6);
                        double lineY;
                        if (y > amplitude) {
                            lineY = amplitude + beta * Math.cos(d * 6);
                        }
                        else {
                            lineY = amplitude - beta * Math.cos(d * 6);
                        }
                        paths.get(d - 1).lineTo(x, (float) lineY);
                    }
                }
            }

            // Build the waves border
            wavePath.lineTo(right, bottom);
            if (multiLine) {
                for (int d = 1; d <= paths.size(); d++) {
                    paths.get(d - 1).lineTo(right, bottom);
                }
            }
        }

        // back waves
        {
            backWavePath.moveTo(left, bottom); // left, bottom of canvas

            for (float x = startAtLeft; x <= loopEnd; x += stepSize) {
                float y;
                // Same sampling without the π shift, giving the mirror image of the front wave
                // about the centre line.
                y = (float) (amplitude * Math.sin(angularSpeed * x + phase) + amplitude);
                backWavePath.lineTo(x, y);
            }

            // Build the waves border
            backWavePath.lineTo(right, bottom);
        }

    }

    private void advancePhase() {
        if (offset > Float.MAX_VALUE) {
            offset = 0;
        } else {
            offset += speed;
        }

        if (phase > Float.MAX_VALUE) {
            phase = 0;
        } else {
            phase += speed;
        }
    }

    /**
     * Both paints stroke 1 px anti-aliased lines at full opacity; setAlpha runs after setColor, so
     * it overrides any alpha in the colour value.
     */
    public void updatePaints() {
        frontPaint.setColor(frontColor);
        frontPaint.setAlpha(255);
        frontPaint.setStyle(Paint.Style.STROKE);
        frontPaint.setStrokeWidth(1);
        frontPaint.setAntiAlias(true);

        backPaint.setColor(backColor);
        backPaint.setAlpha(255);
        backPaint.setStyle(Paint.Style.STROKE);
        backPaint.setStrokeWidth(1);
        backPaint.setAntiAlias(true);

    }

    public void setFrontColor(int color) {
        this.frontColor = color;
    }

    public void configure(int length, int height, int waveSpeed, boolean multi, boolean showFillArea) {
        waveScale = computeWaveScale(length);
        amplitude = height;
        speed = computeSpeed(waveSpeed);
        offset = amplitude * 2.0F;
        multiLine = multi;
        showFill = showFillArea;

        // The view's height is twice the amplitude, the full span of the sine values, and its
        // width fills the parent.
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, amplitude * 2));
    }

    public void setAnimating(boolean shouldAnimate) {
        if (!shouldAnimate) {
            removeCallbacks(refreshTicker);
        } else {
            removeCallbacks(refreshTicker);
            refreshTicker = new WaveTicker(this);
            post(refreshTicker);
            // A zero wavelength means bounds have not yet been taken from a laid-out view.
            if (wavelength == 0) {
                updateBounds();
            }
        }
    }

    public void updateBounds() {
        // Before layout the width is 0; returning leaves wavelength at 0, so the focus and
        // animation callbacks try again later.
        if (getWidth() == 0) {
            return;
        }
        wavelength = getWidth() * waveScale;
        left = getLeft();
        right = getRight();
        bottom = getBottom() + 2;
        loopEnd = right + stepSize;
        // This makes the sine repeat once per wavelength: width 1000 and scale 1 give 2π/1000
        // radians per pixel.
        angularSpeed = twoPi / wavelength;
    }

    public void setBackColor(int color) {
        this.backColor = color;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The back wave is drawn first, so the front curves appear on top of it.
        if (showFill) {
            canvas.drawPath(backWavePath, backPaint);
        }

        if (multiLine) {
            for (int i = 0; i < paths.size(); i++) {
                canvas.drawPath(paths.get(i), frontPaint);
            }
        }else {
            canvas.drawPath(wavePath, frontPaint);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus && wavelength == 0) {
            updateBounds();
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Ticking stops only when the window is GONE; any other visibility removes the old ticker
        // and posts a fresh one.
        if (View.GONE == visibility) {
            removeCallbacks(refreshTicker);
        } else {
            removeCallbacks(refreshTicker);
            refreshTicker = new WaveTicker(this);
            post(refreshTicker);
        }
    }

}
