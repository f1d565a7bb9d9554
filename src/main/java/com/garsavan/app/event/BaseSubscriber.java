/*
 * Forwards each item to _onNext and turns failures into a user message for _onError.
 */
package com.garsavan.app.event;

import com.ralverel.tools.util.Logger;
import com.ralverel.tools.util.NetworkUtil;
import com.garsavan.app.App;
import com.garsavan.app.data.model.remotemodel.ValidLogin;
import com.garsavan.app.data.network.ApiException;
import com.garsavan.app.data.network.LoginException;

import rx.Subscriber;

/**
 * 自定义Subscriber
 */
public abstract class BaseSubscriber<T> extends Subscriber<T> {

    protected abstract void _onError(String message);

    protected abstract void _onNext(T t);

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();

        // The checks run in order. No network wins over any exception type. A LoginException is
        // posted as a repeat-login event and never reaches _onError. An ApiException passes its
        // own message, and anything else gets a generic retry text.
        if (!NetworkUtil.isNetworkConnected(App.getAppContext())) {
            _onError("网络不可用");
        } else if (e instanceof LoginException) {
            LoginException loginException = (LoginException) e;
            String message = loginException.getMessage();
            ValidLogin validLogin = loginException.getValidLogin();
            Logger.e("重复登录：" + message + "，设备信息：" + validLogin);
            RxBus.getInstance().post("event_repeat_login", validLogin);
        } else if (e instanceof ApiException) {
            _onError(e.getMessage());
        } else {
            _onError("请求失败，请稍后重试...");
        }
    }

    @Override
    public void onNext(T t) {
        _onNext(t);
    }
}
