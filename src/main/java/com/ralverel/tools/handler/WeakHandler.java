/*
 * A Handler base that holds its target only through a WeakReference. It forwards each message to
 * the abstract two-argument handleMessage only while the target has not been garbage-collected,
 * and otherwise drops the message.
 */
package com.ralverel.tools.handler;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 弱引用Handler 经管内存释放
 */
public abstract class WeakHandler<T> extends Handler {

    private WeakReference<T> mReference;

    public WeakHandler(T t) {
        mReference = new WeakReference<T>(t);
    }

    @Override
    public void handleMessage(Message msg) {
        if (mReference.get() != null) {
            handleMessage(mReference.get(), msg);
        }
    }

    protected abstract void handleMessage(T mainActivity, Message message);
}
