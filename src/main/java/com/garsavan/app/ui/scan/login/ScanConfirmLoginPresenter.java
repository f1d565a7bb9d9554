/*
 * Sends the user's confirm or cancel choice for a scanned QR key and reports the result to the
 * view. The loading dialog is shown before subscribing and hidden on either outcome, and then the
 * response state decides between finishing the screen and showing a message.
 */
package com.garsavan.app.ui.scan.login;

import com.ralverel.tools.util.Logger;
import com.garsavan.app.data.model.ResponseState;
import com.garsavan.app.data.model.remotemodel.ResultData;
import com.garsavan.app.event.BaseSubscriber;
import com.garsavan.app.event.RxSchedulers;

import rx.Subscription;

public class ScanConfirmLoginPresenter extends ScanConfirmLoginContract.Presenter {
    @Override
    public void scanLogin(String userId, String qrKey,final String isLogin) {
        mView.showLoading();

        Subscription subscribe = mModel.scanLogin(userId, qrKey,isLogin).compose(RxSchedulers.<ResultData>applySchedulers())
                .subscribe(new BaseSubscriber<ResultData>() {
                    @Override
                    protected void _onError(String message) {
                        mView.hideLoading();
                        // Errors only hide the dialog and log, so the user gets no message and the
                        // screen stays open.
                        Logger.error("扫描登录出错："+message);
                    }

                    @Override
                    protected void _onNext(ResultData resultData) {
                        mView.hideLoading();
                        // Only OK stores the parsed flag and finishes. Boolean.valueOf gives true
                        // only for "true", ignoring case.
                        if (resultData.state == ResponseState.OK.state) {
                            mView.loginOrCancelSuccess(Boolean.valueOf(isLogin));
                        }else if (resultData.state == ResponseState.QRCODE_EXPIRES.state) {//二维码过期
                            mView.showMsg(ResponseState.QRCODE_EXPIRES.msg);
                        }else if (resultData.state == ResponseState.QRCODE_SCAND.state) {
                            mView.showMsg(ResponseState.QRCODE_SCAND.msg);
                        }else {
                            // Any state other than the three handled ones shows a fixed failure
                            // text.
                            mView.showMsg("登录失败！");
                        }
                    }
                });
        mRxManager.add(subscribe);
    }
}
