/*
 * Runs the password change request and turns the reply into View calls. The Model's Observable
 * gets its threading from RxSchedulers, and BaseSubscriber routes errors to _onError and replies
 * to _onNext. State OK leads to updateSuccess. Either of two password error states shows the
 * USER_PWD_ERROR text. Every other reply, and every request error, shows a generic failure toast.
 */
package com.garsavan.app.ui.setting.updatepwd;

import com.ralverel.tools.util.Logger;
import com.garsavan.app.data.model.ResponseState;
import com.garsavan.app.data.model.remotemodel.ResultData;
import com.garsavan.app.event.BaseSubscriber;
import com.garsavan.app.event.RxSchedulers;

import rx.Subscription;

public class UpdatePwdPresenter extends UpdatePwdContract.Presenter {

    @Override
    public void updatePwd(String oldPwd, String newPwd) {
        Subscription subscription = mModel.updatePwd(oldPwd, newPwd)
                .compose(RxSchedulers.<ResultData>applySchedulers())
                .subscribe(new BaseSubscriber<ResultData>() {
                    @Override
                    protected void _onError(String message) {
                        Logger.error("修改密码出错：" + message);
                        mView.showMsg("修改密码失败");
                    }

                    @Override
                    protected void _onNext(ResultData resultData) {
                        // The state is compared with the ResponseState constants by value. An
                        // account/password mismatch and a password error both show the same
                        // USER_PWD_ERROR message.
                        if (resultData.state == ResponseState.OK.state) {
                            mView.updateSuccess();
                        } else if (resultData.state == ResponseState.USER_ACCOUNT_PASSWORD_UNMATCH.state ||
                                resultData.state == ResponseState.USER_PWD_ERROR.state) {
                            mView.showMsg(ResponseState.USER_PWD_ERROR.msg);
                        } else {
                            mView.showMsg("修改密码失败");
                        }
                    }
                });

        // The subscription is added to mRxManager rather than dropped, so it is kept with the
        // presenter's other subscriptions.
        mRxManager.add(subscription);
    }
}
