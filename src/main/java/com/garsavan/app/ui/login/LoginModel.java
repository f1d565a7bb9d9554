/*
 * Adapts the login contract to LoginManager. Each method forwards its arguments to the
 * LoginManager singleton and returns that Observable unchanged, leaving threading and subscription
 * to LoginPresenter.
 */
package com.garsavan.app.ui.login;

import com.garsavan.app.data.model.remotemodel.ResultData;
import com.garsavan.app.data.model.remotemodel.UserData;
import com.garsavan.app.manager.LoginManager;

import rx.Observable;

public class LoginModel implements LoginContract.Model {

    @Override
    public Observable<UserData> login(String account, String password) {
        return LoginManager.getInstance().login(account,password);
    }

    @Override
    public Observable<ResultData<UserData>> checkAccountExisted(String mobile) {
        // The contract's checkAccountExisted maps to LoginManager.checkAccountExists; the argument
        // may be an email or a mobile number.
        return  LoginManager.getInstance().checkAccountExists(mobile);
    }

    @Override
    public Observable<UserData> loginByWeiBo(String weiboId, String accessToken) {
        return LoginManager.getInstance().loginByWeiBo(weiboId, accessToken);
    }

    @Override
    public Observable<UserData> loginByQq(String qqId, String accessToken) {
        return LoginManager.getInstance().loginByQq(qqId, accessToken);
    }

    @Override
    public Observable<UserData> loginByWeiXin(String weixinId, String openId) {
        return LoginManager.getInstance().loginByWeiXin(weixinId, openId);
    }
}
