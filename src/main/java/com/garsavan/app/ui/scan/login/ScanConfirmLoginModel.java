/*
 * Forwards the QR login request unchanged to the QrLoginApiManager singleton and returns its
 * Observable, adding no threading or handling.
 */
package com.garsavan.app.ui.scan.login;

import com.garsavan.app.data.model.remotemodel.ResultData;
import com.garsavan.app.manager.QrLoginApiManager;

import rx.Observable;

public class ScanConfirmLoginModel implements ScanConfirmLoginContract.Model{

    @Override
    public Observable<ResultData> scanLogin(String userId, String qrKey, String isLogin) {
        return QrLoginApiManager.getInstance().scanLogin(userId, qrKey, isLogin);
    }
}
