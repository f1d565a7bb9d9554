/*
 * Converts dp to pixels. Both methods hand their arguments straight to KeyboardUtils.dpToPx, so
 * their results and rounding are whatever that method gives.
 */
package com.ralverel.tools.util;

import android.content.Context;

import com.ralverel.chat.keyboard.emoji.KeyboardUtils;

/**
 * dp to pixel conversion (the keyboard's KeyboardUtils.dpToPx).
 */
public class DensityUtil {

    public static int dp2px(Context context, float dpValue) {
        return KeyboardUtils.dpToPx(context, dpValue);
    }

    public static int dpToPx(Context context, float dpValue) {
        return KeyboardUtils.dpToPx(context, dpValue);
    }
}
