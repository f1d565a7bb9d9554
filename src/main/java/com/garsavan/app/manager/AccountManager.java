/*
 * Thin facade over the user repository for account checks, verification codes and password resets.
 * Each method returns the repository's Observable unchanged, so subscribing, threading and error
 * handling are left to the caller. One shared instance is created lazily through getInstance.
 */
package com.garsavan.app.manager;

import com.garsavan.app.data.model.remotemodel.ResultData;
import com.garsavan.app.data.model.remotemodel.UserData;
import com.garsavan.app.data.repository.UserRepository;

import rx.Observable;

/**
 * 管理账户信息
 */
public class AccountManager {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile AccountManager instance = null;

    private AccountManager() {

    }

    public static AccountManager getInstance() {
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    instance = new AccountManager();
                }
            }
        }

        return instance;
    }

    /**
     * 验证码请求
     */
    public Observable<ResultData> requestVerificationCode(String account) {
        // The repository singleton is fetched on every call rather than held in a field, the same
        // pattern each method below follows.
        return UserRepository.getInstance().getVerificationCode(account);
    }

    /**
     * 用户账号校验
     */
    public Observable<ResultData<UserData>> checkAccountExists(String account) {
        return UserRepository.getInstance().checkAccountExist(account);
    }

    /**
     * 验证码校验
     */
    public Observable<ResultData> checkVerificationCode(String account, String code) {
        return UserRepository.getInstance().checkVerificationCode(account, code);
    }

    /**
     * 邮箱是否是存在校验
     */
    public Observable<ResultData> checkEmailExists(String email) {
        return UserRepository.getInstance().checkEmailExisted(email);
    }

    /**
     * 邮箱修改密码
     */
    public Observable<ResultData> resetPasswordByEmail(String email) {
        return UserRepository.getInstance().updatePasswordByEmail(email);
    }

    /**
     * 手机号修改密码
     */
    public Observable<ResultData> resetPasswordByMobile(String mobile, String code, String password) {
        return UserRepository.getInstance().updatePasswordByMobile(mobile, code, password);
    }
}
