/*
 * ImageSpan that draws a Drawable and keeps a source string, returned by getSource.
 */
package com.ralverel.chat.keyboard.widget;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class EmoticonSpan extends ImageSpan {


    public EmoticonSpan(Drawable d, String source) {
        super(d,source);
    }

}
