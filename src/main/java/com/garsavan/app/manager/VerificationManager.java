/*
 * Groups the account-binding checks: binding an email, requesting and checking an SMS code, and
 * binding a mobile number. Each call is forwarded unchanged to UserRepository with no scheduling
 * of its own.
 */
package com.garsavan.app.manager;

import com.garsavan.app.data.model.remotemodel.ResultData;
import com.garsavan.app.data.model.remotemodel.UserData;
import com.garsavan.app.data.repository.UserRepository;

import rx.Observable;

/**
 * 绑定邮箱、手机号的验证
 */
public class VerificationManager {

    private static volatile VerificationManager instance = null;

    private VerificationManager() {

    }

    public static VerificationManager getInstance() {
        if (instance == null) {
            synchronized (VerificationManager.class) {
                if (instance == null) {
                    instance = new VerificationManager();
                }
            }
        }

        return instance;
    }

    /**
     * 绑定邮箱
     */
    public Observable<ResultData> verifyEmail(String userId, String email) {
        return UserRepository.getInstance().verifyEmail(userId, email);
    }

    /**
     * 获取短信验证码
     */
    public Observable<ResultData> getVerificationCode(String mobile) {
        return UserRepository.getInstance().getVerificationCode(mobile);
    }

    /**
     * 验证码校验
     */
    public Observable<ResultData> checkVerificationCode(String mobile, String code) {
        // This only checks the code; binding the number is done by verifyMobile, which takes the
        // code again.
        return UserRepository.getInstance().checkVerificationCode(mobile, code);
    }

    /**
     * 绑定手机号
     */
    public Observable<ResultData<UserData>> verifyMobile(String tenantId, String mobile, String code) {
        // The only call here whose result carries data, a UserData. It is keyed by tenantId,
        // whereas verifyEmail takes userId.
        return UserRepository.getInstance().verifyMobile(tenantId, mobile, code);
    }
}
