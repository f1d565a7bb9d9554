/*
 * Drives the binding screen's requests. Each method subscribes to the matching Model Observable
 * composed with RxSchedulers.applySchedulers, turns the reply's state code into a View callback or
 * message, and adds the Subscription to mRxManager. Errors arrive in _onError, while server
 * replies, including rejected ones, arrive in _onNext and are sorted by ResponseState.
 * verifyMobile also writes the returned auth and mobile onto the stored user through AppSettings.
 */
package com.garsavan.app.ui.binding.mobile;

import com.ralverel.tools.util.Logger;
import com.garsavan.app.event.BaseSubscriber;
import com.garsavan.app.event.RxSchedulers;
import com.garsavan.app.session.AppSettings;
import com.garsavan.app.data.model.ResponseState;
import com.garsavan.app.data.model.remotemodel.ResultData;
import com.garsavan.app.data.model.remotemodel.UserData;
import com.garsavan.app.data.model.remotemodel.UserEntity;

import rx.Subscription;

public class BindingMobilePresenter extends BindingMobileContract.Presenter {
    @Override
    public void getVerificationCode(String mobileNumber) {
        Subscription subscription = mModel.getVerificationCode(mobileNumber).compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseSubscriber<ResultData>() {
                    @Override
                    protected void _onError(String message) {
                        // A failed request shows a fixed message, and the error text goes only to
                        // the log.
                        mView.showMsg("获取验证码失败");
                        Logger.error("获取验证码出错错误：" + message);
                    }

                    @Override
                    protected void _onNext(ResultData resultData) {
                        int state = resultData.state;
                        // Only an OK reply starts the countdown. Registered-number and
                        // too-frequent replies show that state's message and leave the send button
                        // usable.
                        if (state == ResponseState.OK.state) {
                            mView.showMsg("验证码已发送");
                            mView.countDown();
                        } else if (state == ResponseState.USER_MOBILE_REGISTERED.state) {
                            mView.showMsg(ResponseState.USER_MOBILE_REGISTERED.msg);
                        } else if (state == ResponseState.USER_SEND_VERIFICATION_CODE_TOO_FREQUENTLY.state) {
                            mView.showMsg(ResponseState.USER_SEND_VERIFICATION_CODE_TOO_FREQUENTLY.msg);
                        } else {
                            mView.showMsg("获取验证码失败");
                        }
                    }
                });
        mRxManager.add(subscription);
    }

    /**
     * verifyCode is final so the callback can hand the same code back to the view on success.
     */
    @Override
    public void checkVerificationCode(String mobileNumber, final String verifyCode) {
        Subscription subscription = mModel.checkVerificationCode(mobileNumber, verifyCode)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseSubscriber<ResultData>() {
                    @Override
                    protected void _onError(String message) {
                        mView.showMsg("校验验证码失败");
                        Logger.error("校验验证码出错：" + message);
                    }

                    @Override
                    protected void _onNext(ResultData resultData) {
                        int state = resultData.state;
                        if (state == ResponseState.OK.state) {
                            mView.verifyCodeSuccess(verifyCode);
                        } else if (state == ResponseState.USER_SEND_VERIFICATION_CODE_TOO_FREQUENTLY.state) {
                            mView.showMsg(ResponseState.USER_SEND_VERIFICATION_CODE_TOO_FREQUENTLY.msg);
                        } else {
                            mView.showMsg("校验验证码失败");
                        }
                    }
                });
        mRxManager.add(subscription);
    }


    @Override
    public void checkAccountExist(final String account) {
        Subscription subscription = mModel.checkAccountExist(account).compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseSubscriber<ResultData>() {
                    @Override
                    protected void _onError(String message) {
                        Logger.error("校验账号出错：" + message);
                        // Here the error text itself is shown to the user, not a fixed message.
                        mView.showMsg(message);
                    }

                    @Override
                    protected void _onNext(ResultData resultData) {
                        // An OK state here means an account with this number exists, and
                        // USER_ACCOUNT_NOT_EXISTED means the number is free. Any other state
                        // produces no callback and no message.
                        if (resultData.state == ResponseState.OK.state) {
                            mView.mobileExist(account);
                        } else if (resultData.state == ResponseState.USER_ACCOUNT_NOT_EXISTED.state) {
                            mView.mobileInExist(account);
                        }
                    }
                });
        mRxManager.add(subscription);
    }

    @Override
    public void verifyMobile(String tenantId, String mobileNumber, String verifyCode) {
        Subscription subscription = mModel.verifyMobile(tenantId, mobileNumber, verifyCode).compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseSubscriber<ResultData<UserData>>() {
                    @Override
                    protected void _onError(String message) {
                        Logger.error("手机号验证出错：" + message);
                        mView.showMsg(message);
                    }

                    @Override
                    protected void _onNext(ResultData<UserData> resultData) {
                        if (ResponseState.OK.state == resultData.state) {
                            UserData userData = resultData.data;
                            // Only auth and mobile are copied from the returned tenant onto the
                            // stored user, which keeps its other fields. The view is told of
                            // success even when data is null.
                            if (userData != null) {
                                UserEntity userEntity = userData.tenant;
                                UserEntity oldUser = AppSettings.getUserInfo();
                                oldUser.auth = userEntity.auth;
                                oldUser.mobile = userEntity.mobile;
                                AppSettings.saveUserInfo(oldUser);
                                Logger.log("绑定手机号返回数据-->" + userEntity);
                            }
                            mView.verifyMobileSuccess();
                        } else if (ResponseState.VERIFICATION_CODE_ERROR.state == resultData.state) {
                            // A wrong code shows that state's message, and any other failure state
                            // shows a fixed one.
                            mView.showMsg(ResponseState.VERIFICATION_CODE_ERROR.msg);
                        } else {
                            mView.showMsg("手机号验证失败");
                        }
                    }
                });
        mRxManager.add(subscription);
    }
}
