package com.ralverel.tools.util;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Soft keyboard helpers.
 */
public class KeyboardUtil {

    /**
     * True when v is an EditText and the touch lies outside it, so a tap elsewhere can close the
     * keyboard. Any other view gives false.
     */
    public static boolean isTouchOutsideEditText(View v, MotionEvent event) {
        if (v instanceof EditText) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            return !(event.getX() > left && event.getX() < left + v.getWidth()
                    && event.getY() > top && event.getY() < top + v.getHeight());
        }
        return false;
    }

    public static void hideKeyboard(View view) {
        if (view != null) {
            imm(view.getContext()).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Hides the keyboard of the activity's focused view, if any.
     */
    public static void hideKeyboard(Activity activity) {
        hideKeyboard(activity.getCurrentFocus());
    }

    /** Callers may be on a timer thread: the view is focused on its own thread. */
    public static void showKeyboard(final Context context, final View view) {
        view.post(new Runnable() {
            @Override
            public void run() {
                view.requestFocus();
                imm(context).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    public static void clearFocusAndHide(Context context, View view) {
        view.clearFocus();
        imm(context).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void toggleKeyboard(Context context, View view) {
        view.requestFocus();
        imm(context).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private static InputMethodManager imm(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
