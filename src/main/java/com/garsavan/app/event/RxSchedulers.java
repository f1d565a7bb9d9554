/*
 * Transformer for Observable.compose: the upstream work runs on the io scheduler and results are
 * delivered on the Android main thread.
 */
package com.garsavan.app.event;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 线程切换：在io线程订阅，在主线程观察
 */
public class RxSchedulers {

    public static <T> Observable.Transformer<T, T> applySchedulers() {
        return observable -> observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
