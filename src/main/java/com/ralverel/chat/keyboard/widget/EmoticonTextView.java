/*
 * TextView that adds EmojiParser emoji spans and at-mention highlighting to any non-empty text set
 * on it; TextView's other setText overloads end in this override.
 */
package com.ralverel.chat.keyboard.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ralverel.chat.keyboard.emoji.EmojiParser;

public class EmoticonTextView extends TextView {
    public EmoticonTextView(Context context) {
        super(context);
    }

    public EmoticonTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmoticonTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Null or empty text is passed through unchanged.
        if (!TextUtils.isEmpty(text)) {
            // Works on a copy so the caller's CharSequence is not modified.
            SpannableStringBuilder spannableString = new SpannableStringBuilder(text);
            EmojiParser.addEmojiSpans(getContext(), spannableString, (int) getTextSize());
            EmojiParser.highlightAtMentions(getContext(), spannableString);
            text = spannableString;
        }
        super.setText(text, type);
    }
}
