/*
 * Holds the context, view, model and RxManager handed over by the base activity or fragment. setVM
 * stores them and then calls onStart, and onDestroy clears the RxManager and drops it.
 */
package com.garsavan.app.base;

import android.content.Context;

import com.garsavan.app.event.RxManager;

/**
 * 父类，分别写通用的方法，子类Activity，Fragment中复写
 */
public abstract class BasePresenter<V, M> {

    protected Context mContext;
    protected V mView;
    protected M mModel;
    protected RxManager mRxManager;

    public abstract void onStart();

    public void setVM(Context context, V v, M m, RxManager rxManager) {
        this.mContext = context;
        this.mView = v;
        this.mModel = m;
        this.mRxManager = rxManager;

        this.onStart();//初始化
    }

    protected void onDestroy() {
        if (mRxManager != null) {
            mRxManager.clear();
            // Nulling the field makes any later onDestroy call a no-op.
            mRxManager = null;
        }
    }
}
