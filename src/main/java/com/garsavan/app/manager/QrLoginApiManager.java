/*
 * Singleton that forwards QR-code login calls to UserRepository unchanged.
 */
package com.garsavan.app.manager;

import com.garsavan.app.data.model.remotemodel.ResultData;
import com.garsavan.app.data.repository.UserRepository;

import rx.Observable;

/**
 * 扫码登录
 */
public class QrLoginApiManager {

    private static volatile QrLoginApiManager instance = null;

    private QrLoginApiManager() {

    }

    public static QrLoginApiManager getInstance() {
        if (instance == null) {
            synchronized (QrLoginApiManager.class) {
                if (instance == null) {
                    instance = new QrLoginApiManager();
                }
            }
        }

        return instance;
    }

    /**
     * 扫码/确认登录，isLogin为"false"(扫码)或"true"/"false"(确认)
     */
    public Observable<ResultData> scanLogin(String userId, String qrKey, String isLogin) {
        // isLogin is passed as text, not as a boolean, exactly as given. No scheduler is applied,
        // so callers choose the threads.
        return UserRepository.getInstance().scanLogin(userId, qrKey, isLogin);
    }
}
