/*
 * Detects the soft keyboard by watching global layout passes. The first nonzero bottom of the
 * window's visible frame becomes a reference, and the keyboard height is that reference minus the
 * current bottom. The first pass only primes lastKeyboardHeight. Later passes report shown when a
 * changed height turns positive while hidden, and report hidden whenever a changed height is zero
 * or less. The context must be an Activity, since the frame comes from its window's decor view.
 */
package com.ralverel.chat.keyboard.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于监听键盘状态的布局。
 */
public class KeyboardListenerLayout extends RelativeLayout implements ViewTreeObserver.OnGlobalLayoutListener {

    private List<OnKeyboardListener> listeners;

    private boolean keyboardShowing = false;
    private int windowBottom = 0;
    private Context context;
    private int lastKeyboardHeight = -1;
    private int keyboardHeight = -1;


    public KeyboardListenerLayout(Context context) {
        super(context);
        init(context);
    }

    public KeyboardListenerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public KeyboardListenerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * 初始化各种参数
     * @param context 上下文
     */
    private void init(Context context) {
        this.context = context;
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * 从外部增加自定义的键盘监听事件
     *
     * @param listener 添加自定义键盘事件监听
     */
    public void addKeyboardListener(OnKeyboardListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
    }

    /**
     * 键盘是否显示
     *
     * @return true:是;false:否
     */
    public boolean isKeyboardShowing() {
        return keyboardShowing;
    }

    @Override
    public void onGlobalLayout() {
        //获取window的可见区域
        Rect rect = new Rect();
        ((Activity) getContext()).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // If the keyboard is already open at this point, later heights are measured from that
        // reduced bottom.
        if (windowBottom == 0) {                //记录首次获取到的可见区域底部
            windowBottom = rect.bottom;
        }

        // E.g. a reference of 2000 and a current bottom of 1200 give 800 px.
        keyboardHeight = windowBottom - rect.bottom;

        // No notification on the first pass, whose height is 0 because the reference was just
        // taken.
        if (lastKeyboardHeight != -1) {
            if (keyboardHeight != lastKeyboardHeight) {
                // Height changes while already showing, e.g. 800 to 900, report nothing.
                if (!keyboardShowing && keyboardHeight > 0) {   //当有键盘出现的时候
                    keyboardShowing = true;
                    if (listeners != null) {
                        for (OnKeyboardListener listener : listeners) {
                            Log.e("TAG", "onGlobalLayout: 软键盘高度" + keyboardHeight + "--" + lastKeyboardHeight);
                            listener.onKeyboardShown(keyboardHeight);
                        }
                    }
                } else if (keyboardHeight <= 0) {               //当键盘隐藏的时候
                    keyboardShowing = false;
                    if (listeners != null) {
                        for (OnKeyboardListener listener : listeners) {
                            listener.onKeyboardHidden();
                        }
                    }
                }
            }
        }

        lastKeyboardHeight = keyboardHeight;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing first keeps the listener registered once on the attached tree, though init
        // already added it.
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistered before detaching so the layout gets no callbacks while off-window.
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
        super.onDetachedFromWindow();
    }

    public interface OnKeyboardListener {
        /**
         * 当键盘显示的时候，将会触发此方法
         *
         * @param keyboardHeight 键盘高度
         */
        void onKeyboardShown(int keyboardHeight);

        /**
         * 当键盘隐藏的时候，将会触发此方法
         */
        void onKeyboardHidden();
    }

}
