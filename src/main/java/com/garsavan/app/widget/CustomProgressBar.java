/*
 * A horizontal progress bar whose progress an ObjectAnimator drives linearly to full. start
 * resumes from the current progress, with a duration scaled to the part that is left, so a full
 * bar always takes 60 seconds in total. The listener hears of completion only when the animation
 * ends without being cancelled, and reset cancels the animation and sets progress back to 0.
 */
package com.garsavan.app.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;

/**
 * 录音进度条：start后在60秒内从当前进度走满，走满时通知ProgressListener；reset停止并归零
 */
public class CustomProgressBar extends ProgressBar {

    private static final long DURATION = 60 * 1000;

    public interface ProgressListener {
        void onComplete();
    }

    private ProgressListener mListener;
    private ObjectAnimator mAnimator;

    public CustomProgressBar(Context context) {
        this(context, null);
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        // A maximum of 1000 gives finer steps than the default 100.
        setMax(1000);
    }

    public void setProgressListener(ProgressListener listener) {
        mListener = listener;
    }

    /**
     * 已在走时不重新开始
     */
    public void start() {
        if (mAnimator != null && mAnimator.isRunning()) {
            return;
        }
        // The animator sets the "progress" property through setProgress.
        mAnimator = ObjectAnimator.ofInt(this, "progress", getProgress(), getMax());
        // Scales 60 s by the share left; e.g. progress 250 of 1000 gives 60000 × 750 / 1000 =
        // 45000 ms, and a bar already full gets 0 ms.
        mAnimator.setDuration(DURATION * (getMax() - getProgress()) / getMax());
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addListener(new AnimatorListenerAdapter() {
            // Cancelling an animator also calls onAnimationEnd, so this flag keeps a reset from
            // reporting completion; each start makes a new listener with a fresh flag.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && mListener != null) {
                    mListener.onComplete();
                }
            }
        });
        mAnimator.start();
    }

    public void reset() {
        if (mAnimator != null) {
            // Cancelled before being dropped, so the listener records the cancel and does not
            // report completion.
            mAnimator.cancel();
            mAnimator = null;
        }
        setProgress(0);
    }
}
