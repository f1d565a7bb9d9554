/*
 * Ties RxBus registrations and other subscriptions to one owner's lifetime. on registers a subject
 * and subscribes to it on the main thread, add collects outside subscriptions, and clear
 * unsubscribes everything and hands the recorded subjects back to RxBus.
 */
package com.garsavan.app.event;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * rxbus 控制类
 */
public class RxManager {

    private Map<String, Observable<?>> observablesByKey;//保存rx消息源
    private CompositeSubscription compositeSubscription;//解绑rx消息

    public RxManager() {
        observablesByKey = new HashMap<>();
        compositeSubscription = new CompositeSubscription();
    }

    /**
     * 取消所有消息源，解绑消息
     */
    public void clear() {
        // Once unsubscribed, a CompositeSubscription unsubscribes anything added later straight
        // away, so this manager cannot be reused after clear.
        compositeSubscription.unsubscribe();

        for (Map.Entry<String, Observable<?>> entry : observablesByKey.entrySet()) {
            RxBus.getInstance().unregister(entry.getKey(), entry.getValue());//解绑
        }
    }

    /**
     * 事件绑定监听
     *
     * @param eventName 事件名称
     * @param action    事件消息内容
     */
    public void on(String eventName, Action1<Object> action) {
        Observable<Object> o = RxBus.getInstance().register(eventName);
        // Entries are keyed by event name so that clear can pass both the tag and the subject to
        // RxBus.unregister.
        observablesByKey.put(eventName, o);//添加消息源
        compositeSubscription.add(//添加订阅
                o.observeOn(AndroidSchedulers.mainThread())
                        .subscribe(action, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        })
        );
    }

    /**
     * 添加订阅
     *
     * @param s 订阅
     */
    public void add(Subscription s) {
        compositeSubscription.add(s);
    }

    public void addSubscription(Subscription s) {
        add(s);
    }
}
