/*
 * Wraps the user repository's sign-in and sign-out calls with the side effects a session needs.
 * Every login path attaches handleLoginData through doOnNext, so the user is registered with the
 * engine and saved to settings before subscribers see the result. signOut reverses this by
 * unregistering the engine, clearing app data and clearing the login flag. These side effects run
 * only when the returned Observable is subscribed and emits.
 */
package com.garsavan.app.manager;

import com.ralverel.tools.util.Logger;
import com.garsavan.app.App;
import com.garsavan.app.data.model.remotemodel.ResultData;
import com.garsavan.app.data.model.remotemodel.UserData;
import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.data.repository.UserRepository;
import com.garsavan.app.session.AppSettings;

import cube.service.CubeEngine;

import rx.Observable;
import rx.functions.Action1;

/**
 * 一些操作需要的特殊处理,如登录后需要注册到引擎,登出需要反注册
 */
public class LoginManager {

    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private static volatile LoginManager instance = null;

    private LoginManager() {

    }

    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }

        return instance;
    }

    /**
     * 检查账号是否存在
     */
    public Observable<ResultData<UserData>> checkAccountExists(String account) {
        // Same repository call as AccountManager.checkAccountExists, with no side effect.
        return UserRepository.getInstance().checkAccountExist(account);
    }

    /**
     * 账号密码登陆
     */
    public Observable<UserData> login(String account, String password) {
        return UserRepository.getInstance()
                .login(account, password)
                .doOnNext(new Action1<UserData>() {
                    @Override
                    public void call(UserData resultData) {
                        handleLoginData(resultData);
                    }
                });
    }

    /**
     * 自动登录
     */
    public Observable<UserData> autoLogin() {
        return UserRepository.getInstance().autoLogin().doOnNext(new Action1<UserData>() {
            @Override
            public void call(UserData loginData) {
                handleLoginData(loginData);
            }
        });
    }

    /**
     * Qq认证后登陆
     */
    public Observable<UserData> loginByQq(String openId, String accessToken) {
        return UserRepository.getInstance().loginByQq(openId, accessToken).doOnNext(new Action1<UserData>() {
            @Override
            public void call(UserData loginData) {
                handleLoginData(loginData);
            }
        });
    }

    /**
     * 微信认证后登陆
     */
    public Observable<UserData> loginByWeiXin(String openId, String accessToken) {
        return UserRepository.getInstance().loginByWeiXin(openId, accessToken).doOnNext(new Action1<UserData>() {
            @Override
            public void call(UserData loginData) {
                handleLoginData(loginData);
            }
        });
    }

    /**
     * 微博认证后登陆
     */
    public Observable<UserData> loginByWeiBo(String openId, String accessToken) {
        return UserRepository.getInstance().loginByWeiBo(openId, accessToken).doOnNext(new Action1<UserData>() {
            @Override
            public void call(UserData loginData) {
                handleLoginData(loginData);
            }
        });
    }

    /**
     * 退出登录
     */
    public Observable<ResultData<UserEntity>> signOut() {
        return UserRepository.getInstance()
                .signOut()
                .doOnNext(new Action1<ResultData<UserEntity>>() {
                    @Override
                    public void call(ResultData<UserEntity> tempResultData) {
                        /** 引擎退出登录 */
                        CubeEngine.getInstance().unregister();
                        /** 清除App层数据 */
                        App.clearUserData();
                        /** 设置登录状态 */
                        AppSettings.putBoolean("is_login", false);
                    }
                });
    }

    /** 处理返回回来的数据 */
    private void handleLoginData(UserData loginData) {
        Logger.d("登录返回的数据：" + loginData);
        // A response without a tenant is only logged, and nothing is registered or saved.
        if (loginData != null && loginData.tenant != null) {
            UserEntity userEntity = loginData.tenant;
            // Token and last client id are copied onto the tenant before saveUserInfo, so the
            // stored user carries them. The license block must be present in the response, since
            // its token is read next.
            userEntity.token = loginData.token;
            userEntity.lastClientId = loginData.lastClientId;

            /** 设置引擎信息 */
            App.registerUser(userEntity.cube, loginData.license.token, userEntity.name);

            /** 设置用户信息 */
            AppSettings.saveUserInfo(userEntity);
            // The face is also stored under its own key, apart from the saved user info.
            AppSettings.putString("user_face", userEntity.face);
        }
    }
}
