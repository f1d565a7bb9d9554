/*
 * Runs the email reset in two server steps: checkEmailExisted first, and only when that reports
 * the address as existing, updatePasswordByEmail to send the reset mail. Each call composes the
 * model's Observable with RxSchedulers, subscribes with a BaseSubscriber and registers the
 * Subscription with mRxManager. Errors are logged and passed to the view as toasts.
 */
package com.garsavan.app.ui.forgetpassword.email;

import com.ralverel.tools.util.Logger;
import com.garsavan.app.data.model.ResponseState;
import com.garsavan.app.data.model.remotemodel.ResultData;
import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.event.BaseSubscriber;
import com.garsavan.app.event.RxSchedulers;
import com.garsavan.app.session.AppSettings;

import rx.Subscription;

public class EmailPresenter extends EmailContract.Presenter {

    @Override
    public void checkEmailExisted(final String email) {
        Subscription subscription = mModel.checkEmailExisted(email)
                .compose(RxSchedulers.<ResultData>applySchedulers())
                .subscribe(new BaseSubscriber<ResultData>() {

                    @Override
                    protected void _onError(String message) {
                        Logger.error("验证邮箱出错："+message);
                        mView.showMsg(message);
                    }

                    @Override
                    protected void _onNext(ResultData data) {
                        // OK does not move on; instead the user is asked for a registered or bound
                        // address. Only USER_EMAIL_EXISTED1 chains into updatePasswordByEmail with
                        // the same address, and any other state changes nothing.
                        int responseState = data.state;
                        if (responseState == ResponseState.OK.state) {
                            mView.showMsg("请输入注册或绑定邮箱");
                        }
                        if (responseState==ResponseState.USER_EMAIL_EXISTED1.state) {
                            updatePasswordByEmail(email);
                        }
                    }
                });
        mRxManager.add(subscription);
    }

    @Override
    public void updatePasswordByEmail(final String email) {
        // email is final so the callback can hand the same address to emailHasSend and store it
        // afterwards.
        Subscription subscription = mModel.updatePasswordByEmail(email)
                .compose(RxSchedulers.<ResultData>applySchedulers())
                .subscribe(new BaseSubscriber<ResultData>() {

                    @Override
                    protected void _onError(String message) {
                        Logger.error("通过邮箱修改密码出错："+message);
                        mView.showMsg(message);
                    }

                    @Override
                    protected void _onNext(ResultData data) {
                        // Only OK sent the mail: the dialog is shown first. Stored user info is
                        // then cleared, and the email is kept under "user_account".
                        if (data.state == ResponseState.OK.state) {
                            mView.emailHasSend(email);
                            AppSettings.saveUserInfo((UserEntity) null);
                            AppSettings.putString("user_account",email);
                        } else {
                            // Any non-OK state gets one generic failure message and leaves the
                            // stored user info untouched.
                            mView.showMsg("发送重置密码邮件失败");
                        }
                    }
                });
        mRxManager.add(subscription);
    }
}
