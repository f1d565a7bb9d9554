/*
 * Vertical container for panels shown in place of the soft keyboard, each registered under an int
 * key. At most one panel is visible, and currentType records it, with Integer.MIN_VALUE meaning
 * none. switchFunction is the entry point: it hides the soft keyboard if it is open, then either
 * toggles the container for the current key or shows another panel. The boolean setVisibility
 * overload sets the container height to functionHeight or 0 and notifies visibility listeners,
 * while changeListener hears only shows and toggles.
 */
package com.ralverel.chat.keyboard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import com.ralverel.chat.keyboard.emoji.KeyboardUtils;

/**
 * 功能键盘的布局
 */

public class FunctionKeyboardLayout extends LinearLayout {

    private OnFunctionChangeListener changeListener;

    //无功能键盘时的类型
    public final int noFunctionType = Integer.MIN_VALUE;
    private int currentType = Integer.MIN_VALUE;
    /**
     * Height given to the container when it is shown; stays 0 until setFunctionHeight is called.
     */
    protected int functionHeight = 0;
    private final SparseArray<View> functionViews;

    private List<OnFunctionViewVisibilityListener> visibilityListeners;

    public FunctionKeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        functionViews = new SparseArray<>();
        super.setOrientation(VERTICAL);
    }

    /**
     * 显示一个功能键盘
     *
     * @param functionType 功能键盘类型
     */
    private void showFunctionView(int functionType) {
        // Unregistered types are ignored, leaving currentType and visibility unchanged.
        if (functionViews.get(functionType) != null) {
            for (int i = 0; i < functionViews.size(); i++) {
                int key = functionViews.keyAt(i);
                if (key == functionType) {
                    functionViews.get(key).setVisibility(View.VISIBLE);
                } else {
                    functionViews.get(key).setVisibility(View.GONE);
                }
            }
            currentType = functionType;
            setVisibility(true);
            if (changeListener != null) {
                changeListener.onFunctionChanged(currentType, true);
            }
        }
    }

    /**
     * 隐藏所有功能键盘
     */
    public void hideAllFunctionViews() {
        for (int i = 0; i < functionViews.size(); i++) {
            int key = functionViews.keyAt(i);
            functionViews.get(key).setVisibility(View.GONE);
        }
        // changeListener is not told; visibility listeners hear OnFunctionViewClosed even if the
        // container was already hidden.
        currentType =noFunctionType;
        setVisibility(false);
    }

    /**
     * 切换功能键盘
     *
     * @param functionType 当前功能键盘类型
     */
    public void toggleFunctionView(int functionType) {
        // Toggles the whole container and ignores functionType; currentType and the visible panel
        // stay, so the next toggle re-shows the same panel.
        if (getVisibility() == View.VISIBLE) {
            setVisibility(false);
            if (changeListener != null) {
                changeListener.onFunctionChanged(currentType, false);
            }
        } else {
            setVisibility(true);
            if (changeListener != null) {
                changeListener.onFunctionChanged(currentType, true);
            }
        }
    }

    /**
     * 设置不同的功能键盘
     *
     * @param key  key相当于id
     * @param view 功能键盘
     */
    public void addFunctionView(int key, View view) {
        // A key already in use keeps its first view; new panels fill the container and start
        // hidden.
        if (functionViews.get(key) == null) {
            functionViews.put(key, view);
            super.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            view.setVisibility(View.GONE);
        }
    }

    /**
     * 切换功能键盘
     *
     * @param key    键盘value
     * @param isPopup 输入法键盘是否弹出
     */
    public void switchFunction(int key, boolean isPopup, EditText editText) {
        Log.i("kbd","当前软键盘类型：" + getCurrentFunctionType());
        Log.i("kbd","软键盘类型：" + key);
        Log.i("kbd","软键盘是否已打开：" + isPopup);
        // The same key as the current panel toggles it; any other key, including after
        // hideAllFunctionViews, switches to that panel.
        if (getCurrentFunctionType() == key) {  // 点上次相同按钮
            if (isPopup) { //点击表情同时输入法也处于打开状态，则关闭输入法
                KeyboardUtils.hideSoftInput(getContext());
            }
            toggleFunctionView(key);
        } else {
            if (isPopup) { //点击表情同时输入法也处于打开状态，则关闭输入法
                KeyboardUtils.hideSoftInput(getContext());
            }
            showFunctionView(key);
        }
    }

    /**
     * 添加一个可见性监听
     *
     * @param listener 自定义监听
     */
    public void addVisibilityListener(OnFunctionViewVisibilityListener listener) {
        if (visibilityListeners == null) {
            visibilityListeners = new ArrayList<>();
        }
        visibilityListeners.add(listener);
    }

    /**
     * 设置功能键盘的高度
     *
     * @param height 功能键盘的测量高度
     */
    public void setFunctionHeight(int height) {
        functionHeight = height;
    }

    public boolean isAllHidden() {
        // True only after hideAllFunctionViews or before any panel was shown; toggling the
        // container off does not change it.
        return currentType == noFunctionType;
    }

    public int getCurrentFunctionType() {
        return currentType;
    }

    public void setOnFunctionViewChangeListener(OnFunctionChangeListener changeListener) {
        this.changeListener = changeListener;
    }


    public interface OnFunctionChangeListener {
        /**
         * Receives currentType as it stands after the change, together with whether the container
         * is now shown.
         */
        void onFunctionChanged(int oldId, boolean isVisible);
    }

    public interface OnFunctionViewVisibilityListener {
        void OnFunctionViewOpened(int height);

        void OnFunctionViewClosed();
    }

    /**
     * 显示或隐藏功能键盘区域，并相应调整其高度
     */
    public void setVisibility(boolean visible) {
        // Requires this view to already have LinearLayout.LayoutParams, i.e. to sit inside a
        // LinearLayout, when called.
        LayoutParams lp = (LayoutParams) getLayoutParams();
        if (visible) {
            super.setVisibility(VISIBLE);
            lp.height = functionHeight;
            if (visibilityListeners != null) {
                for (OnFunctionViewVisibilityListener listener : visibilityListeners) {
                    listener.OnFunctionViewOpened(functionHeight);
                }
            }
        } else {
            super.setVisibility(GONE);
            lp.height = 0;
            if (visibilityListeners != null) {
                for (OnFunctionViewVisibilityListener listener : visibilityListeners) {
                    listener.OnFunctionViewClosed();
                }
            }
        }
        // Reapplying the params makes the new height take effect.
        super.setLayoutParams(lp);

    }
}
