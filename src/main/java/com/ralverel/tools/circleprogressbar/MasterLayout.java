/*
 * A FrameLayout that stacks five children: a gray ring, a gray open arc, a filled blue disc, a
 * center icon and a CircleProgressView. Each child except the CircleProgressView is drawn once
 * into a bitmap sized from the screen area. The constructors call the init steps in a fixed order,
 * because the paths and bitmaps need mSize and buildIcons needs the paints and paths. The
 * animations chain together: the rotation's end starts the icon exit set, and the exit set's end
 * shows the progress view and sets STATUS_LOADING. A full progress arc calls showResultIcon, which
 * pops the blue disc and then shows the check mark.
 */
package com.ralverel.tools.circleprogressbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garsavan.app.R;

public class MasterLayout extends FrameLayout {


    /**
     * STATUS values are passed to setStatus and TYPE values to setType, and both compare them with
     * ==.
     */
    public static int TYPE_UPLOAD = 0;
    public static int TYPE_DOWNLOAD = 1;
    public static int STATUS_LOADING = 0;
    public static int STATUS_DONE = 1;
    public static int STATUS_IDLE = 2;
    public static int STATUS_OBSERVE = 3;
    /**
     * The stacking order of these children is set by the order of the addView calls in buildIcons;
     * views added later are drawn on top.
     */
    public  ImageView mBackgroundView;
    public  ImageView mArcView;
    public  ImageView mProgressRingView;
    public  ImageView mIconView;
    public  CircleProgressView mProgressView;
    /**
     * Holds the drawable chosen by setType and is shown by setStatus(STATUS_DONE). It stays 0
     * until setType runs.
     */
    private int mIconRes;
    public int mStatus;
    private int mType;



    private AnimationSet mEnterSet;
    private AnimationSet mExitSet;
    private RotateAnimation mRotateAnimation;
    private ScaleAnimation mScaleOutAnimation;
    private ScaleAnimation mScaleInAnimation;
    private ScaleAnimation mPopAnimation;
    private AlphaAnimation mFadeOutAnimation;
    private AlphaAnimation mFadeInAnimation;

    private Paint mGrayPaint;
    private Paint mBluePaint;
    private Paint mWhitePaint;
    private Paint mBlueFillPaint;

    private Path mPlayPath;
    private Path mStopPath;
    private Path mArrowPath;
    private Path mBoxPath;
    private Path mCheckPath;

    private Bitmap mPlayBitmap;
    private Bitmap mStopBitmap;
    private Bitmap mCheckBitmap;

    /**
     * This rect is the same 5%–95% inset used by CircleProgressView, and both classes compute
     * mSize the same way, so the blue progress arc lines up with the gray ring.
     */
    public RectF mBounds;
    public int mSize = 0;


    /**
     * The order matters: initSize must run before initPaths and buildIcons, because both scale
     * everything by mSize.
     */
    public MasterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        initPaints();
        initAnimations();
        initSize();
        initPaths();
        buildIcons();
    }

    public MasterLayout(Context context) {
        super(context);
        setBackgroundColor(Color.CYAN);
        initViews();
        initPaints();
        initAnimations();
        initSize();
        initPaths();
        buildIcons();
    }

    /**
     * The children are made non-clickable while the layout itself is clickable, so touches on any
     * part of the button reach this layout.
     */
    private void initViews() {
        mProgressView = new CircleProgressView(getContext(), this);
        mIconView = new ImageView(getContext());
        mBackgroundView = new ImageView(getContext());
        mArcView = new ImageView(getContext());
        mProgressRingView = new ImageView(getContext());

        mProgressView.setClickable(false);
        mIconView.setClickable(false);
        mBackgroundView.setClickable(false);
        mArcView.setClickable(false);
        mProgressView.setClickable(false);
        setClickable(true);

        mProgressRingView.setClickable(false);
    }

    /**
     * The gray 3 px stroke draws the ring and the arc, blue fill draws the play triangle and the
     * progress disc, and the white 12 px stroke draws the check mark.
     */
    private void initPaints() {
        mGrayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mGrayPaint.setAntiAlias(true);
        mGrayPaint.setColor(Color.rgb(174, 174, 174));
        mGrayPaint.setStrokeWidth(3f);
        mGrayPaint.setStyle(Paint.Style.STROKE);


        mBlueFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBlueFillPaint.setColor(Color.rgb(0, 161, 234));
        mBlueFillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mBlueFillPaint.setAntiAlias(true);

        mWhitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mWhitePaint.setColor(Color.WHITE);
        mWhitePaint.setStrokeWidth(12);
        mWhitePaint.setStyle(Paint.Style.STROKE);
        mWhitePaint.setAntiAlias(true);


        mBluePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBluePaint.setColor(Color.rgb(0, 161, 234));
        mBluePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mBluePaint.setAntiAlias(true);




    }


    private void initAnimations() {


        // The rotation turns a full circle about the view's center in 1000 ms.
        mRotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnimation.setDuration(1000);

        // Passing true makes each set share its interpolator with its children: enter is scale 0→1
        // plus fade in, and exit is fade out plus scale 1→3, all lasting 150 ms.
        mEnterSet = new AnimationSet(true);
        mExitSet = new AnimationSet(true);

        mExitSet.setInterpolator(new AccelerateDecelerateInterpolator());
        mEnterSet.setInterpolator(new AccelerateDecelerateInterpolator());

        mScaleInAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mScaleOutAnimation = new ScaleAnimation(1, 3, 1, 3, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        mPopAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mPopAnimation.setDuration(200);

        mFadeInAnimation = new AlphaAnimation(0, 1);
        mFadeOutAnimation = new AlphaAnimation(1, 0);

        mScaleInAnimation.setDuration(150);
        mScaleOutAnimation.setDuration(150);
        mFadeInAnimation.setDuration(150);
        mFadeOutAnimation.setDuration(150);


        mEnterSet.addAnimation(mScaleInAnimation);
        mEnterSet.addAnimation(mFadeInAnimation);

        mExitSet.addAnimation(mFadeOutAnimation);
        mExitSet.addAnimation(mScaleOutAnimation);


        mRotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // When the rotation ends, the icon starts its exit animation, which leads into the
                // exit listener below.
                mIconView.startAnimation(mExitSet);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mExitSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                System.out.println("print this");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The icon is swapped while it is hidden and then brought back with the enter set.
                // The call to setStatus(STATUS_LOADING) then replaces the icon with the loading
                // drawable and repeats the visibility changes.
                mIconView.setVisibility(GONE);
                mIconView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_upload_file_pressed));
                mIconView.setScaleType(ImageView.ScaleType.CENTER);
                mIconView.setVisibility(VISIBLE);

                mIconView.startAnimation(mEnterSet);
                mArcView.setVisibility(GONE);
                mBackgroundView.setVisibility(VISIBLE);
                mProgressView.setVisibility(View.VISIBLE);

                MasterLayout.this.setStatus(STATUS_LOADING);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mPopAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // This runs after the 200 ms pop of the blue disc. It removes the progress arc and
                // shows the white check bitmap over the disc, which stays visible behind it.
                mProgressView.setVisibility(GONE);
                mIconView.setVisibility(VISIBLE);
                mIconView.setImageBitmap(mCheckBitmap);
                mIconView.startAnimation(mEnterSet);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


    }


    private void initSize() {

        DisplayMetrics mDisplayMetrics = this.getContext().getResources().getDisplayMetrics();
        int width_pixels = mDisplayMetrics.widthPixels;
        int height_pixels = mDisplayMetrics.heightPixels;
        // Same formula as CircleProgressView; for 1080×1920 the result is 144.
        mSize = (int) Math.sqrt(((float) (width_pixels * height_pixels)) * 0.01);

    }


    /**
     * All coordinates are integer fractions of mSize, and integer division truncates them; for
     * mSize 144 the play triangle is (57,51), (57,90), (99,72).
     */
    private void initPaths() {

        mPlayPath = new Path();
        mPlayPath.moveTo((mSize * 40 / 100), (mSize * 36 / 100));
        mPlayPath.lineTo((mSize * 40 / 100), (mSize * 63 / 100));
        mPlayPath.lineTo((mSize * 69 / 100), (mSize * 50 / 100));
        mPlayPath.close();

        mStopPath = new Path();
        mStopPath.moveTo((mSize * 38 / 100), (mSize * 38 / 100));
        mStopPath.lineTo((mSize * 62 / 100), (mSize * 38 / 100));
        mStopPath.lineTo((mSize * 62 / 100), (mSize * 62 / 100));
        mStopPath.lineTo((mSize * 38 / 100), (mSize * 62 / 100));
        mStopPath.close();

        // The arrow and box share the baseline mSize/2 + mSize·0.0625 − mSize·0.03. For mSize 144
        // this is 72+9−4 = 77, with the box spanning y 59 to 77 and the arrow tip at y 95.
        mArrowPath = new Path();
        mArrowPath.moveTo((mSize * 375 / 1000), (mSize / 2 + mSize * 625 / 10000 - mSize * 3 / 100));
        mArrowPath.lineTo((mSize / 2), (mSize * 625 / 1000 + mSize * 625 / 10000 - mSize * 3 / 100));
        mArrowPath.lineTo((mSize * 625 / 1000), (mSize / 2 + mSize * 625 / 10000 - mSize * 3 / 100));
        mArrowPath.close();

        mBoxPath = new Path();
        mBoxPath.moveTo((mSize * 4375 / 10000), (mSize / 2 + mSize * 625 / 10000 - mSize * 3 / 100));
        mBoxPath.lineTo((mSize * 5625 / 10000), (mSize / 2 + mSize * 625 / 10000 - mSize * 3 / 100));
        mBoxPath.lineTo((mSize * 5625 / 10000), (mSize * 375 / 1000 + mSize * 625 / 10000 - mSize * 3 / 100));
        mBoxPath.lineTo((mSize * 4375 / 10000), (mSize * 375 / 1000 + mSize * 625 / 10000 - mSize * 3 / 100));
        mBoxPath.close();

        // The path is left open, so stroking it with the 12 px white paint draws a tick; for mSize
        // 144 the points are (43,72), (64,90), (93,50).
        mCheckPath = new Path();
        mCheckPath.moveTo((mSize * 30 / 100), (mSize * 50 / 100));
        mCheckPath.lineTo((mSize * 45 / 100), (mSize * 625 / 1000));
        mCheckPath.lineTo((mSize * 65 / 100), (mSize * 350 / 1000));

    }

    /**
     * Each bitmap is an mSize square drawn once here. Each child is added with MATCH_PARENT and 10
     * px margins, so the images are scaled to the layout's size.
     */
    public void buildIcons() {

        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.setMargins(10, 10, 10, 10);

        this.mProgressRingView.setVisibility(View.GONE);
        Bitmap mBackgroundBitmap = Bitmap.createBitmap(mSize, mSize, Bitmap.Config.ARGB_8888);
        Bitmap mArcBitmap = Bitmap.createBitmap(mSize, mSize, Bitmap.Config.ARGB_8888);
        Bitmap mProgressBitmap = Bitmap.createBitmap(mSize, mSize, Bitmap.Config.ARGB_8888);

        mPlayBitmap = Bitmap.createBitmap(mSize, mSize, Bitmap.Config.ARGB_8888);
        mStopBitmap = Bitmap.createBitmap(mSize, mSize, Bitmap.Config.ARGB_8888);
        mCheckBitmap = Bitmap.createBitmap(mSize, mSize, Bitmap.Config.ARGB_8888);

        Canvas mPlayCanvas = new Canvas(mPlayBitmap);
        Canvas mStopCanvas = new Canvas(mStopBitmap);
        Canvas mCheckCanvas = new Canvas(mCheckBitmap);


        Canvas mProgressCanvas = new Canvas(mProgressBitmap);
        Canvas mBackgroundCanvas = new Canvas(mBackgroundBitmap);
        Canvas mArcCanvas = new Canvas(mArcBitmap);

        float left = (float) (mSize * 0.05);
        float right = (float) (mSize * 0.95);
        float top = (float) (mSize * 0.05);
        float bottom = (float) (mSize * 0.95);
        mBounds = new RectF(left, top, right, bottom);


        mPlayCanvas.drawPath(mPlayPath, mBluePaint);
        mStopCanvas.drawPath(mStopPath, mBlueFillPaint);
        mCheckCanvas.drawPath(mCheckPath, mWhitePaint);


        // draw the gray background circle
        mBackgroundCanvas.drawArc(mBounds, 0, 360, false, mGrayPaint);

        // FILL_AND_STROKE turns the full 360° arc into a solid blue disc.
        mProgressCanvas.drawArc(mBounds, 0, 360, false, mBluePaint);

        // The arc starts at -80° and sweeps 340°, ending at -100°, so it leaves a 20° gap centered
        // at the top.
        mArcCanvas.drawArc(mBounds, -80, 340, false, mGrayPaint);


        this.mIconView.setImageBitmap(mPlayBitmap);
        this.mProgressRingView.setImageBitmap(mProgressBitmap);
        this.mBackgroundView.setImageBitmap(mBackgroundBitmap);
        this.mArcView.setImageBitmap(mArcBitmap);

        // The progress view starts hidden; the exit listener or setStatus(STATUS_LOADING) shows
        // it.
        this.mProgressView.setVisibility(GONE);
        // The add order sets the stacking order: background, arc, disc, icon, then the progress
        // view on top.
        this.addView(mBackgroundView, lp);
        this.addView(mArcView, lp);
        this.addView(mProgressRingView, lp);
        this.addView(mIconView, lp);
        this.addView(mProgressView, lp);

    }


    /**
     * CircleProgressView calls this when its arc completes. The pop listener then hides the
     * progress view and shows the check bitmap.
     */
    public void showResultIcon() {

        mIconView.setVisibility(GONE);
        mProgressRingView.setVisibility(VISIBLE);
        mProgressRingView.startAnimation(mPopAnimation);

    }


    public int getType() {
        return this.mType;
    }

    /**
     * The checks are independent ifs. STATUS_IDLE, and any value not listed, only updates mStatus.
     * STATUS_DONE loads mIconRes, so setType must have been called first.
     */
    public void setStatus(int status) {

        this.mStatus = status;
        if (status == STATUS_LOADING) {

            this.mIconView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_loading_pressed));
            this.mArcView.setVisibility(GONE);
            this.mBackgroundView.setVisibility(VISIBLE);
            this.mProgressView.setVisibility(View.VISIBLE);

        }
        if (status == STATUS_DONE) {
            this.mIconView.setImageDrawable(this.getResources().getDrawable(mIconRes));
            this.mBackgroundView.setVisibility(VISIBLE);
            this.mProgressView.setVisibility(View.GONE);
        }
        if (status == STATUS_OBSERVE) {
            this.mIconView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_observe));
            this.mBackgroundView.setVisibility(VISIBLE);
            this.mProgressView.setVisibility(View.GONE);
        }
        if (status == STATUS_IDLE) {

        }

    }

    /**
     * Any value other than TYPE_UPLOAD selects the download drawable. The icon itself only changes
     * on the next setStatus(STATUS_DONE).
     */
    public void setType(int mType) {
        this.mType = mType;
        if (mType == TYPE_UPLOAD) {
            mIconRes = R.drawable.ic_upload_file_pressed;
        } else
            mIconRes = R.drawable.ic_download_pressed;

        this.invalidate();
    }

}
