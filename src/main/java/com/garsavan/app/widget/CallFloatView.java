/*
 * Shows a draggable overlay window during a call that keeps a running call timer, blinks its
 * background and reopens the call screen on tap. The constructor builds the content, adds the view
 * to the window manager and leaves it hidden, so callers must call show() to display it and
 * destroy() to remove it. Touch events move the window by rewriting its layout params, and a short
 * press starts CallActivity with the stored call id and state. The timer base is exposed through
 * getCallTime() so a later instance can continue counting from it.
 */
package com.garsavan.app.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralverel.tools.handler.WeakHandler;
import com.garsavan.app.R;
import com.garsavan.app.ui.call.CallActivity;

/**
 * 通话时显示的悬浮窗口
 */
public class CallFloatView extends FrameLayout {
    private static final int SPACE_TIME = 500;//定时器间隔时间
    private static final int H_FLOAT_VIEW_BG1 = 1;//悬浮窗背景1
    private static final int H_FLOAT_VIEW_BG2 = 2;//悬浮窗背景2

    private Context mContext;
    private RelativeLayout mCallFloatRootView;
    private ImageView mCallIconIv;
    private Chronometer mCallChronometer;
    /**
     * Drives the blinking loop: each message swaps the root background and queues the other
     * message, so the loop runs until destroy() removes both.
     */
    private Handler mTimerHandler = new MyHandler(this);

    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mWindowManagerParams;

    /**
     * xInView/yInView hold the touch offset inside the view at ACTION_DOWN; the InScreen pair
     * holds the current finger position and the DownInScreen pair the press position, both with
     * the status bar height subtracted.
     */
    private float xInView;
    private float yInView;
    private float xInScreen;
    private float yInScreen;
    private float xDownInScreen;
    private float yDownInScreen;
    //获取屏幕高宽
    private int mScreenWidth;
    private int mScreenHeight;

    /**
     * Applied when the content is created and again by show(), so a value from setIconId() only
     * appears after the next hide and show.
     */
    private int mIconId;
    private String mCallId;
    private int mCallState;
    private long mCallTime;//当前通话时间，用于继续计时

    //定义handler，显示悬浮窗背景刷新动画
    private static class MyHandler extends WeakHandler<CallFloatView> {
        public MyHandler(CallFloatView target) {
            super(target);
        }

        /**
         * Message 1 sets bg1 and queues 2, message 2 sets bg2 and queues 1, giving a two-frame
         * cycle of 1000 ms; other codes are ignored.
         */
        @Override
        protected void handleMessage(CallFloatView target, Message msg) {
            switch (msg.what) {
                case H_FLOAT_VIEW_BG1:
                    target.mCallFloatRootView.setBackgroundResource(R.drawable.call_float_window_bg1);
                    sendEmptyMessageDelayed(H_FLOAT_VIEW_BG2, SPACE_TIME);
                    break;
                case H_FLOAT_VIEW_BG2:
                    target.mCallFloatRootView.setBackgroundResource(R.drawable.call_float_window_bg2);
                    sendEmptyMessageDelayed(H_FLOAT_VIEW_BG1, SPACE_TIME);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * @param iconId  可自定义悬浮框图标
     */
    public CallFloatView(Context context, int iconId, String callId, int callState, long callTime) {
        // callTime becomes the Chronometer base, so it must use the Chronometer's elapsed-realtime
        // clock, for example a value returned earlier by getCallTime().
        super(context);
        mIconId = iconId;
        mCallId = callId;
        mCallState = callState;
        mCallTime = callTime;
        init(context);
    }

    //创建悬浮窗View
    private View createFloatView(Context context) {
        View floatView = LayoutInflater.from(context).inflate(R.layout.call_float_window_view, null);

        mCallFloatRootView = (RelativeLayout) floatView.findViewById(R.id.call_float_root_view);
        mCallIconIv = (ImageView) floatView.findViewById(R.id.call_icon_iv);
        mCallChronometer = (Chronometer) floatView.findViewById(R.id.call_time_ch);

        mCallIconIv.setBackgroundResource(mIconId);

        // Starting from the passed base lets the shown duration continue from an earlier instance
        // instead of restarting at zero.
        mCallChronometer.setBase(mCallTime);
        mCallChronometer.start();

        // Starts the background loop at once; it keeps running while the view is hidden.
        mTimerHandler.sendEmptyMessage(H_FLOAT_VIEW_BG1);
        return floatView;
    }

    //获取屏幕尺寸
    private void getScreenSize(WindowManager wm) {
        DisplayMetrics metrics = new DisplayMetrics();
        // The default display's size is only used for the starting position in init().
        wm.getDefaultDisplay().getMetrics(metrics);

        mScreenWidth = metrics.widthPixels;
        mScreenHeight = metrics.heightPixels;
    }

    //初始化
    private void init(Context context) {
        mContext = context;
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        getScreenSize(mWindowManager);
        //初始化悬浮窗口参数
        mWindowManagerParams = new WindowManager.LayoutParams();
        mWindowManagerParams.type = android.os.Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_TOAST;//设置window type (API 26+ refuses TYPE_TOAST)
        // Not focusable, so key input stays with the app underneath while touches inside the
        // overlay still reach onTouchEvent.
        mWindowManagerParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mWindowManagerParams.format = PixelFormat.RGBA_8888;   //设置图片格式，效果为背景透明

        mWindowManagerParams.gravity = Gravity.LEFT | Gravity.TOP;     //调整悬浮窗显示的停靠位置为左侧置顶
        //初始情况下摆放位置
        mWindowManagerParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindowManagerParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // With left/top gravity, x at the full width and y at half the height put the window at
        // the right side halfway down; for a 1080x1920 screen that is x=1080, y=960.
        mWindowManagerParams.x = mScreenWidth;
        mWindowManagerParams.y = mScreenHeight / 2;

        addView(createFloatView(mContext));    //往悬浮窗中加入View

        // The content is added first so the window has something to measure; hide() afterwards
        // leaves the overlay registered but invisible until show().
        mWindowManager.addView(this, mWindowManagerParams);  //添加View到Window上

        hide();
    }

    //移除悬浮窗
    private void removeFloatView() {
        mWindowManager.removeView(this);
    }

    private void updateViewPosition() {
        // Subtracting the grab offset keeps the touched point under the finger: grabbing at
        // (30,40) with the finger at (500,740) puts the window at (470,700).
        mWindowManagerParams.x = (int) (xInScreen - xInView);
        mWindowManagerParams.y = (int) (yInScreen - yInView);
        mWindowManager.updateViewLayout(this, mWindowManagerParams);  //刷新显示
    }

    public void destroy() {
        // Stopping the timer and clearing both pending messages keeps neither updating a view that
        // has been taken off the window.
        if (mCallChronometer != null) {
            mCallChronometer.stop();
        }
        removeFloatView();
        mTimerHandler.removeMessages(H_FLOAT_VIEW_BG1);
        mTimerHandler.removeMessages(H_FLOAT_VIEW_BG2);
    }

    public int getCallState() {
        return mCallState;
    }

    public long getCallTime() {
        if (mCallChronometer != null) {
            // Returns the base rather than the elapsed time, so a new view built with this value
            // shows the same running duration; 0 only if the Chronometer was never created.
            return mCallChronometer.getBase();
        }
        return 0;
    }

    //获取状态栏高度
    public int getStatusBarHeight(Context context) {
        // Reads the internal status_bar_height resource by reflection; on any failure -1 is
        // returned, and the touch math then subtracts -1, adding one pixel.
        int statusBarHeight = -1;
        try {
            Class clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

    public void hide() {
        // The view stays added to the window manager; only its visibility changes.
        setVisibility(GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xInView = event.getX();
                yInView = event.getY();
                xDownInScreen = event.getRawX();
                // The same status bar height is subtracted from every raw y, so press, move and
                // window positions share one vertical origin.
                yDownInScreen = event.getRawY() - getStatusBarHeight(mContext);
                xInScreen = event.getRawX();
                yInScreen = event.getRawY() - getStatusBarHeight(mContext);
                break;
            case MotionEvent.ACTION_MOVE:
                xInScreen = event.getRawX();
                yInScreen = event.getRawY() - getStatusBarHeight(mContext);
                updateViewPosition();
                break;
            case MotionEvent.ACTION_UP:
                // A release within 20 px of the press on both axes counts as a tap; it compares
                // against the last MOVE position, since UP does not update xInScreen/yInScreen.
                if (Math.abs(xDownInScreen - xInScreen) < 20 && Math.abs(yDownInScreen - yInScreen) < 20) {
                    CallActivity.start(mContext, mCallId, mCallState);
                }
                break;
            default:
                break;
        }
        // Consuming every event keeps MOVE and UP arriving after DOWN.
        return true;
    }

    public void setCallState(int callState) {
        // Only stored; the next tap passes this state to CallActivity.
        mCallState = callState;
    }

    public void setIconId(int iconId) {
        mIconId = iconId;
    }

    public void show() {
        // When already visible nothing happens, so repeated calls do not reset the icon.
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
            if (mCallIconIv != null) {
                mCallIconIv.setBackgroundResource(mIconId);
            }
        }
    }

}
