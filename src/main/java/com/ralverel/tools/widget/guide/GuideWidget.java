package com.ralverel.tools.widget.guide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A one-time guide over a screen: the screen is dimmed with a mask colour except for one view,
 * which stays visible inside a frame of the highlight colour, and a guide layout is shown on top.
 * Set up with setLayout, setBackground and setHighlight, then build, then setClickListener for
 * the guide's buttons, then show.
 */
public class GuideWidget {

    private final Activity mActivity;
    private int mLayoutRes;
    private int mHighlightColor;
    private int mMaskColor;
    private int mHighlightId;
    private GuideView mGuideView;

    private GuideWidget(Activity activity) {
        mActivity = activity;
    }

    public static GuideWidget create(Activity activity) {
        return new GuideWidget(activity);
    }

    public GuideWidget setLayout(int layoutRes) {
        mLayoutRes = layoutRes;
        return this;
    }

    /**
     * @param highlightColor colour of the frame around the highlighted view
     * @param maskColor      colour laid over the rest of the screen
     */
    public GuideWidget setBackground(int highlightColor, int maskColor) {
        mHighlightColor = highlightColor;
        mMaskColor = maskColor;
        return this;
    }

    /**
     * The id of the view (in the activity) that stays visible.
     */
    public GuideWidget setHighlight(int viewId) {
        mHighlightId = viewId;
        return this;
    }

    public GuideWidget build() {
        mGuideView = new GuideView(mActivity);
        LayoutInflater.from(mActivity).inflate(mLayoutRes, mGuideView, true);
        return this;
    }

    public GuideWidget setClickListener(int viewId, View.OnClickListener listener) {
        mGuideView.findViewById(viewId).setOnClickListener(listener);
        return this;
    }

    public void show() {
        if (mGuideView.getParent() == null) {
            ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
            decor.addView(mGuideView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void dismiss() {
        if (mGuideView != null && mGuideView.getParent() != null) {
            ((ViewGroup) mGuideView.getParent()).removeView(mGuideView);
        }
    }

    private class GuideView extends FrameLayout {

        private final Paint mClearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        GuideView(Context context) {
            super(context);
            setWillNotDraw(false);
            // Touches stop here, so the screen below cannot be used while the guide shows.
            setClickable(true);
            mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            mFramePaint.setStyle(Paint.Style.STROKE);
            mFramePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
            canvas.drawColor(mMaskColor);
            View target = mActivity.findViewById(mHighlightId);
            RectF hole = null;
            if (target != null && target.getVisibility() == VISIBLE) {
                int[] targetPos = new int[2];
                int[] selfPos = new int[2];
                target.getLocationInWindow(targetPos);
                getLocationInWindow(selfPos);
                float left = targetPos[0] - selfPos[0];
                float top = targetPos[1] - selfPos[1];
                hole = new RectF(left, top, left + target.getWidth(), top + target.getHeight());
                canvas.drawRect(hole, mClearPaint);
            }
            canvas.restoreToCount(layer);
            if (hole != null) {
                mFramePaint.setColor(mHighlightColor);
                canvas.drawRect(hole, mFramePaint);
            }
        }
    }
}
