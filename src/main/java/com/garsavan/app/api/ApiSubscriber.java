/*
 * Base Rx subscriber for API calls. Subclasses receive the unwrapped result in _onNext and a text
 * message in _onError, and onError maps every failure to such a text.
 */
package com.garsavan.app.api;

import com.ralverel.tools.d.i;
import com.ralverel.tools.d.k;
import com.garsavan.app.App;
import com.garsavan.app.b.a_2;
import com.garsavan.app.data.entity.ValidLogin;

import rx.Subscriber;

/**
 * 可以在这里统一做一些实现
 */
public abstract class ApiSubscriber<T> extends Subscriber<T> {

    protected abstract void _onNext(T t);

    protected abstract void _onError(String msg);

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        String errorMsg;

        // Tested before the exception type, so when k.b(App.a()) is false, even a LoginException
        // goes to _onError with this fixed text.
        if (!k.b(App.a())) {
            errorMsg = "网络不可用";
            _onError(errorMsg);

        } else if (e instanceof LoginException){
            LoginException loginException = (LoginException) e;
            String msg = loginException.getMessage();
            ValidLogin validLogin = loginException.getValidLogin();
            i.b("重复登录："+msg+"，设备信息："+validLogin);
            a_2.a().a("event_repeat_login", validLogin);

        } else if (e instanceof ApiException) {
            errorMsg = e.getMessage();
            _onError(errorMsg);

        } else {
            errorMsg = "请求失败，请稍后重试...";
            _onError(errorMsg);

        }
    }

    @Override
    public void onNext(T t) {
        _onNext(t);
    }
}
