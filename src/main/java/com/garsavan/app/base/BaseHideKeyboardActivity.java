/*
 * Hides the soft keyboard when a touch goes down outside the focused EditText. dispatchTouchEvent
 * checks each ACTION_DOWN with isShouldHideInput before normal dispatch, and a helper moves an
 * EditText's cursor to the end of its text.
 */
package com.garsavan.app.base;

import android.content.Context;
import android.os.IBinder;
import android.text.Selection;
import android.text.Spannable;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 隐藏键盘的父类
 */
public abstract class BaseHideKeyboardActivity extends BaseActivity {

    private void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            // Bounds are the view's window position plus its size. For an EditText at (100, 200)
            // sized 300 by 50, a tap at (50, 220) lies outside and returns true. The strict
            // comparisons treat a tap exactly on an edge as outside, and a focus that is not an
            // EditText never hides the keyboard.
            int[] l = {0, 0};
            //获取当前控件在窗口中的位置
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                //点击位置在EditText的内部
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideKeyboard(v.getWindowToken());
            }
            return super.dispatchTouchEvent(ev);
        }

        // Other actions go to the window first and fall back to onTouchEvent only when no view
        // consumed them.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }

        return onTouchEvent(ev);
    }

    /**
     * 设置光标位置到末尾
     */
    public void setEditTextCursorEnd(EditText editText) {
        CharSequence text = editText.getText();
        // Text that is not Spannable is left unchanged.
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
    }
}
