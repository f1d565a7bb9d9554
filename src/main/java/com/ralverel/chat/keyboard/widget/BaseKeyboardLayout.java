package com.ralverel.chat.keyboard.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.ralverel.chat.keyboard.emoji.KeyboardUtils;

/**
 * Base of a chat input bar with a function panel below it. It follows the soft keyboard through
 * KeyboardListenerLayout and, when the keyboard comes up, passes its height on to the panel.
 */
public abstract class BaseKeyboardLayout extends KeyboardListenerLayout implements KeyboardListenerLayout.OnKeyboardListener {

    public BaseKeyboardLayout(Context context) {
        super(context);
        addKeyboardListener(this);
    }

    public BaseKeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        addKeyboardListener(this);
    }

    public BaseKeyboardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addKeyboardListener(this);
    }

    /**
     * Switches from the soft keyboard to the function panel: the base closes an open keyboard,
     * subclasses show or hide the panel.
     */
    public void toggleFunctionView() {
        if (isKeyboardShowing()) {
            KeyboardUtils.hideSoftInput(getContext());
        }
    }

    /**
     * Gives the function panel the height it opens at.
     */
    public abstract void hideFunctionView(int defaultKeyboardHeight);

    /**
     * The panel takes the new height, so it opens where the keyboard was.
     */
    public void onKeyboardHeightChanged(int height) {
        hideFunctionView(height);
    }

    @Override
    public void onKeyboardShown(int keyboardHeight) {
        onKeyboardHeightChanged(keyboardHeight);
    }

    @Override
    public void onKeyboardHidden() {
    }
}
