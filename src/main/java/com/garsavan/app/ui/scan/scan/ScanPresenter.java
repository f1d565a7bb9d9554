/*
 * Sends the scan-login request and maps the reply to view callbacks. The model's Observable gets
 * schedulers from RxSchedulers, and the response state picks the outcome: OK calls
 * isScanSuccess(true), which opens the confirm screen. An expired or already-scanned code only
 * shows its message and keeps the scanner open. Any other state, or a stream error, calls
 * isScanSuccess(false).
 */
package com.garsavan.app.ui.scan.scan;

import com.ralverel.tools.util.Logger;
import com.garsavan.app.data.model.ResponseState;
import com.garsavan.app.data.model.remotemodel.ResultData;
import com.garsavan.app.event.BaseSubscriber;
import com.garsavan.app.event.RxSchedulers;

import rx.Subscription;

public class ScanPresenter extends ScanContract.Presenter {
    @Override
    public void scanLogin(String userId, String qrKey, String confirmLogin) {
        Subscription rxSubscription = mModel.scanLogin(userId, qrKey, confirmLogin)
                .compose(RxSchedulers.<ResultData>applySchedulers())
                .subscribe(new BaseSubscriber<ResultData>() {
                    @Override
                    protected void _onError(String message) {
                        Logger.error("扫描登录出错：" + message);
                        mView.isScanSuccess(false);
                    }

                    @Override
                    protected void _onNext(ResultData data) {
                        if (data.state == ResponseState.OK.state){
                            mView.isScanSuccess(true);
                        }else if(data.state == ResponseState.QRCODE_EXPIRES.state){
                            mView.showMsg(ResponseState.QRCODE_EXPIRES.msg);
                        }else if(data.state == ResponseState.QRCODE_SCAND.state){
                            mView.showMsg(ResponseState.QRCODE_SCAND.msg);
                        }else {
                            mView.isScanSuccess(false);
                            Logger.error("扫描登录出错："+data.state);
                        }
                    }
                });
        // Registered with mRxManager alongside the presenter's other subscriptions.
        mRxManager.add(rxSubscription);
    }
}
