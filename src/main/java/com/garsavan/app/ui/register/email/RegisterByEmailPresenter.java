/*
 * Drives email sign-up as two chained requests. The existence check's result decides whether to
 * stop with emailHasRegister, go on to registration, or report failure. The registration itself
 * ends in successRegister or a failure toast. Each subscription is handed to mRxManager.
 */
package com.garsavan.app.ui.register.email;

import com.ralverel.tools.util.Logger;
import com.garsavan.app.data.model.ResponseState;
import com.garsavan.app.data.model.remotemodel.ResultData;
import com.garsavan.app.data.model.remotemodel.UserData;
import com.garsavan.app.event.BaseSubscriber;
import com.garsavan.app.event.RxSchedulers;

import rx.Subscription;

/**
 * 邮箱注册
 */

public class RegisterByEmailPresenter extends RegisterByEmailContract.Presenter {

    @Override
    public void isUserExist(final String email, final String pwd) {
        // The email and hashed password are captured as final so the callback can pass them on to
        // registerByEmail.
        Subscription subscription = mModel.isUserExist(email)
                .compose(RxSchedulers.<ResultData<UserData>>applySchedulers())
                .subscribe(new BaseSubscriber<ResultData<UserData>>() {
                    @Override
                    protected void _onError(String message) {
                        // Shows the message handed over by BaseSubscriber as it is, and logs it.
                        mView.showMsg(message);
                        Logger.logError(message);
                    }

                    @Override
                    protected void _onNext(ResultData<UserData> resultData) {
                        // OK here means the account already exists, so registration is refused;
                        // only the not-existed state goes on to create the account.
                        if (ResponseState.OK.state == resultData.state){
                            mView.emailHasRegister();
                        }else if (ResponseState.USER_ACCOUNT_NOT_EXISTED.state == resultData.state){
                            registerByEmail(email,pwd);
                        }else{
                            mView.showMsg("注册失败");
                            Logger.logError("邮箱注册失败，错误码：" + resultData.state);
                        }
                    }
                });
        mRxManager.add(subscription);
    }

    @Override
    public void registerByEmail(String email, String pwd) {
        // The name is sent as an empty string, and the model takes name, password, email in that
        // order.
        Subscription subscription = mModel.registerByEmail("",pwd,email)
                .compose(RxSchedulers.<ResultData>applySchedulers())
                .subscribe(new BaseSubscriber<ResultData>() {
                    @Override
                    protected void _onError(String message) {
                        // Unlike the existence check, the error text is only logged, and the user
                        // sees a generic failure.
                        mView.showMsg("注册失败");
                        Logger.logError("邮箱注册失败：" + message);
                    }

                    @Override
                    protected void _onNext(ResultData resultData) {
                        if (resultData.state == ResponseState.OK.state){
                            mView.successRegister();
                        }else{
                            mView.showMsg("注册失败");
                            Logger.logError("邮箱注册失败，错误码：" + resultData.state);
                        }
                    }
                });
        mRxManager.add(subscription);
    }
}
