/*
 * Callback that hands a single value of type T to its receiver.
 */
package com.ralverel.chat.keyboard.callback;

public interface ValueCallback<T> {
    void onValue(T value);
}
