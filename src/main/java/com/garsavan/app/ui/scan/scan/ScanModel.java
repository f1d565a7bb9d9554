/*
 * Delegates scan login to the QrLoginApiManager singleton and returns its Observable unchanged,
 * leaving scheduling and subscription to the presenter.
 */
package com.garsavan.app.ui.scan.scan;

import com.garsavan.app.data.model.remotemodel.ResultData;
import com.garsavan.app.manager.QrLoginApiManager;

import rx.Observable;

public class ScanModel implements ScanContract.Model{
    @Override
    public Observable<ResultData> scanLogin(String userId, String qrKey, String confirmLogin) {
        return QrLoginApiManager.getInstance().scanLogin(userId,qrKey,confirmLogin);
    }
}
