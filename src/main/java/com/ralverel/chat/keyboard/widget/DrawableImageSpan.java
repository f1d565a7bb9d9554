/*
 * ImageSpan that draws a given Drawable in place of the spanned text.
 */
package com.ralverel.chat.keyboard.widget;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class DrawableImageSpan extends ImageSpan {


    public DrawableImageSpan(Drawable d) {
        super(d);
    }

}
