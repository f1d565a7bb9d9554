/*
 * Carries in-process events by tag. subjectMap keeps a list of PublishSubjects per tag, one for
 * each register call, and post pushes content to every subject of that tag on the caller's thread.
 * Subscribers pick their own thread, as RxManager does with the main thread. unregister removes
 * one subject and drops the tag once its list is empty.
 */
package com.garsavan.app.event;

import android.support.annotation.NonNull;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

/**
 * 此类用来收发事件消息，更新UI
 */
public class RxBus {

    private static volatile RxBus instance;
    /**
     * A ConcurrentHashMap with copy-on-write lists lets post iterate without locking, while
     * register and unregister are synchronized.
     */
    private ConcurrentHashMap<Object, List<Subject>> subjectMap = new ConcurrentHashMap<>();

    private RxBus() {
    }

    /**
     * 单例模式获取RxBus
     */
    public static synchronized RxBus getInstance() {
        if (instance == null) {
            synchronized (RxBus.class) {
                // 为了避免同步，再次判断
                if (instance == null) {
                    instance = new RxBus();
                }
            }
        }
        return instance;
    }

    private static boolean isNullOrEmpty(Collection<Subject> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * 订阅事件源
     *
     * @param mObservable 源
     * @param mAction1    事件
     */
    public RxBus subscribeOnMain(Observable<?> mObservable, Action1<Object> mAction1) {
        mObservable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mAction1, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
        // Errors are printed instead of reaching the caller, and the singleton is returned for
        // chaining.
        return getInstance();
    }

    /**
     * 注册事件源
     */
    public synchronized <T> Observable<T> register(@NonNull Object tag) {
        List<Subject> subjectList = subjectMap.get(tag);
        if (subjectList == null) {
            subjectList = new CopyOnWriteArrayList<>();
            subjectMap.put(tag, subjectList);
        }
        // A new subject per call means two registrations under one tag each receive every post.
        // PublishSubject does not replay, so posts made before registration are lost.
        Subject<T, T> subject = PublishSubject.create();
        subjectList.add(subject);
        return subject;
    }

    /**
     * 取消注册事件源
     */
    public synchronized RxBus unregister(@NonNull Object tag, @NonNull Observable<?> observable) {
        List<Subject> subjects = subjectMap.get(tag);
        if (subjects != null) {
            // Removal uses equals, which the subject does not override, so only the exact
            // observable returned by register is removed.
            subjects.remove(observable);
            if (isNullOrEmpty(subjects)) {
                subjectMap.remove(tag);
            }
        }
        return getInstance();
    }

    /**
     * 根据tag解绑所有的订阅者
     */
    public synchronized void unregisterAll(@NonNull Object tag) {
        List<Subject> subjects = subjectMap.get(tag);
        if (subjects != null) {
            // The subjects are dropped without onCompleted, so existing subscribers simply stop
            // receiving posts.
            subjectMap.remove(tag);
        }
    }

    /**
     * App内的事件发送
     *
     * @param content 事件内容
     * @param tag     用来标识事件
     */
    public void post(@NonNull Object tag, @NonNull Object content) {
        List<Subject> subjectList = subjectMap.get(tag);
        // Content posted to a tag with no registrations is dropped silently.
        if (!isNullOrEmpty(subjectList)) {
            for (Subject subject : subjectList) {
                subject.onNext(content);
            }
        }
    }

    public void postByClass(@NonNull Object event) {
        // The event's fully qualified class name is the tag, so receivers must register with that
        // same string.
        post(event.getClass().getName(), event);
    }
}
