/*
 * EditText that re-applies emoji and at-mention image spans to its own editable text after every
 * text change.
 */
package com.ralverel.chat.keyboard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.ralverel.chat.keyboard.emoji.EmojiParser;

public class EmoticonEditText extends EditText {

    public EmoticonEditText(Context context) {
        super(context);
    }

    public EmoticonEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmoticonEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void refreshEmoticons() {
        // Both passes work on the live Editable, sized by the text size in pixels truncated to
        // int.
        EmojiParser.addEmojiSpans(getContext(), getText(), (int) getTextSize());
        EmojiParser.addAtMentionDrawables(getContext(), getText(), (int) getTextSize());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // Runs on each change, so spans are rebuilt for every keystroke or programmatic edit.
        refreshEmoticons();
    }

}
