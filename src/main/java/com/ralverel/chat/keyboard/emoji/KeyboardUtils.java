/*
 * Static helpers for the soft keyboard: a cached keyboard height backed by the default
 * SharedPreferences key DEF_KEYBOARD_HEIGHT, dp-to-pixel conversion, and checking or hiding the
 * input method. getKeyboardHeight and saveKeyboardHeight share the static cache, which stays at -1
 * until one of them sets it.
 */
package com.ralverel.chat.keyboard.emoji;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    /**
     * Cached height in pixels shared by getKeyboardHeight and saveKeyboardHeight; -1 means not yet
     * set.
     */
    private static int keyboardHeight = -1;

    public static int getKeyboardHeight(Context context) {
        // Falls back to 300dp on first use, e.g. 600 px at density 2.0.
        if (keyboardHeight < 0) { // 第一次获取
            keyboardHeight = dpToPx(context, 300);
        }
        // 获取偏好值
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        int savedKeyboardHeight = sharedPreferences.getInt("DEF_KEYBOARD_HEIGHT", 0);
        // 没有有效的偏好值时使用当前值
        if (savedKeyboardHeight <= 0 || keyboardHeight == savedKeyboardHeight) {
            savedKeyboardHeight = keyboardHeight;
        }
        keyboardHeight = savedKeyboardHeight;
        return keyboardHeight;
    }

    /**
     * dp转pix
     */
    public static int dpToPx(Context context, float dpValue) {
        // 获得屏幕分辨率密度
        final float scale = context.getResources().getDisplayMetrics().density;
        // 分辨率密度相加0.5变成四舍五入
        return (int) (dpValue * scale + 0.5f);
    }

    public static void saveKeyboardHeight(Context context, int keyboardHeight) {
        // Writes only when the height differs from the cache; commit() stores it synchronously
        // before the cache is updated.
        if (KeyboardUtils.keyboardHeight != keyboardHeight) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            sharedPreferences.edit().putInt("DEF_KEYBOARD_HEIGHT", keyboardHeight).commit();
            KeyboardUtils.keyboardHeight = keyboardHeight;
        }
    }


    public static boolean isInputActive(View view) {
        //输入法管理器
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        //判断输入法是不是激活状态
        boolean active = imm.isActive(view);

        return active;
    }

    //隐藏软键盘
    public static void hideSoftInput(Context context) {
        // Does nothing unless the context is an Activity with a focused view, whose window token
        // the input method needs.
        if (context == null || !(context instanceof Activity) || ((Activity)context).getCurrentFocus()==null) {
            return;
        }
        try {
            View view = ((Activity)context).getCurrentFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
            // Focus is cleared before hiding; any exception is printed and swallowed.
            view.clearFocus();
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
