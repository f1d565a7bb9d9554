/*
 * A text view built on EmoticonTextView that adds two string helpers. ToDBC shifts characters in a
 * fixed code range down by a constant offset. filterString swaps certain bracket and exclamation
 * characters for ASCII ones, then strips others. setText passes text straight to the parent
 * unchanged.
 */
package com.garsavan.app.widget.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ralverel.chat.keyboard.widget.EmoticonTextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatTextView extends EmoticonTextView {
    public ChatTextView(Context context) {
        super(context);
    }

    public ChatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     *  全角转半角
     * @param input String.
     * @return 半角字符串.
     */
    public String ToDBC(String input) {
        // The loop works on a char array copy. Code 12288 becomes 32. Codes strictly between 65280
        // and 65375 drop by 65248, so 65281 becomes 33, while 65280 and 65375 themselves stay as
        // they are. A null input throws NullPointerException from toCharArray.
        char[] c = input.toCharArray();
        for (int i = 0; i< c.length; i++) {
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }
            if (c[i]>65280&& c[i]<65375) {
                c[i] = (char) (c[i] - 65248);
            }
        }
        return new String(c);
    }

    /**
     *  过滤
     * @param input String.
     * @return 过滤后字符串.
     */
    public String filterString(String input){
        // replaceAll treats its first argument as a regex, but none of these characters is
        // special, so each one is replaced literally.
        String output = input.replaceAll("【","[").replaceAll("】","]").replaceAll("！","!");//替换
        Pattern p = Pattern.compile("[『』]");
        Matcher m = p.matcher(output);
        // The character class deletes every occurrence of either of its two characters, and trim
        // then drops leading and trailing whitespace.
        return m.replaceAll("").trim();
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
    }
}
