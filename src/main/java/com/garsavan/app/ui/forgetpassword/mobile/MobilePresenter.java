/*
 * Drives phone recovery through the model and reports to whichever activity is mView.
 * checkAccountExist chains into getVerificationCode when the account exists, and a successful code
 * request starts the view's countdown. checkVerificationCode and updatePasswordByMobile each end
 * in one view callback on success. Every call composes with RxSchedulers, subscribes through a
 * BaseSubscriber and adds its Subscription to mRxManager. Failure branches mostly re-enable the
 * code button so the user can retry.
 */
package com.garsavan.app.ui.forgetpassword.mobile;

import com.ralverel.tools.util.Logger;
import com.garsavan.app.data.model.ResponseState;
import com.garsavan.app.data.model.remotemodel.ResultData;
import com.garsavan.app.event.BaseSubscriber;
import com.garsavan.app.event.RxSchedulers;

import rx.Subscription;

public class MobilePresenter extends MobileContract.Presenter {

    @Override
    public void checkAccountExist(final String account) {
        Subscription subscription = mModel.checkAccountExist(account)
                .compose(RxSchedulers.<ResultData>applySchedulers())
                .subscribe(new BaseSubscriber<ResultData>() {

                    @Override
                    protected void _onError(String message) {
                        // Re-enabling undoes the disable that MobileActivity applied before this
                        // call; the error is only logged, with no toast.
                        mView.setBtnEnable(true);
                        Logger.error("校验账号出错：" + message);
                    }

                    @Override
                    protected void _onNext(ResultData data) {
                        if (data != null) {
                             // OK here means the account is known, so the code request for the
                             // same number follows and the button stays disabled through the
                             // chain.
                             if (data.state==ResponseState.OK.state) {
                                 getVerificationCode(account);

                            } else if (data.state==ResponseState.USER_ACCOUNT_NOT_EXISTED.state) {
                                 mView.setBtnEnable(true);
                                 mView.showMsg(ResponseState.USER_ACCOUNT_NOT_EXISTED.msg);
                            } else {
                                 mView.setBtnEnable(true);
                                 Logger.error("检验账号返回码：" + data.state);
                            }
                        } else {
                            Logger.error("checkAccountExist resultData==null");
                        }
                    }
                });

        mRxManager.add(subscription);
    }

    @Override
    public void checkVerificationCode(final String mobile, String verifyCode) {
        Subscription subscription = mModel.checkVerificationCode(mobile, verifyCode)
                .compose(RxSchedulers.<ResultData>applySchedulers())
                .subscribe(new BaseSubscriber<ResultData>() {
                    @Override
                    protected void _onError(String message) {
                        Logger.error("校验验证码出错：" + message);
                        mView.showMsg("校验验证码失败");
                    }

                    @Override
                    protected void _onNext(ResultData data) {
                        // Only OK moves on to MobileActivity2. VERIFICATION_CODE_ERROR and
                        // USER_SEND_VERIFICATION_CODE_TOO_FREQUENTLY show their own msg, and any
                        // other state shows nothing.
                        int responseState = data.state;
                        if (responseState==ResponseState.OK.state) {
                            mView.verifyCodeSuccess();
                        } else if (responseState==ResponseState.VERIFICATION_CODE_ERROR.state) {
                            mView.showMsg(ResponseState.VERIFICATION_CODE_ERROR.msg);
                        } else if (responseState == ResponseState.USER_SEND_VERIFICATION_CODE_TOO_FREQUENTLY.state) {
                            mView.showMsg(ResponseState.USER_SEND_VERIFICATION_CODE_TOO_FREQUENTLY.msg);
                        }
                    }
                });

        mRxManager.add(subscription);
    }

    @Override
    public void getVerificationCode(String mobile) {
        // The button is disabled again here so it stays off whether this is reached from
        // checkAccountExist or called directly.
        mView.setBtnEnable(false);
        Subscription subscription = mModel.getVerificationCode(mobile)
                .compose(RxSchedulers.<ResultData>applySchedulers())
                .subscribe(new BaseSubscriber<ResultData>() {
                    @Override
                    protected void _onError(String message) {
                        Logger.error("获取验证码出错：" + message);
                        mView.showMsg("获取验证码失败");
                        mView.setBtnEnable(true);
                    }

                    @Override
                    protected void _onNext(ResultData data) {
                        int responseState = data.state;
                        if (responseState==ResponseState.OK.state) {
                            // countDown disables the button and starts the timer, and the timer's
                            // finish re-enables it, so no setBtnEnable(true) is needed on this
                            // branch.
                            mView.countDown();
                        } else if (responseState==ResponseState.USER_MOBILE_REGISTERED.state) {
                            mView.showMsg(ResponseState.USER_MOBILE_REGISTERED.msg);
                            mView.setBtnEnable(true);
                        } else if (responseState == ResponseState.USER_SEND_VERIFICATION_CODE_TOO_FREQUENTLY.state) {
                            mView.showMsg(ResponseState.USER_SEND_VERIFICATION_CODE_TOO_FREQUENTLY.msg);
                            mView.setBtnEnable(true);
                        } else {
                            mView.showMsg("获取验证码失败");
                            mView.setBtnEnable(true);
                        }
                    }
                });

        mRxManager.add(subscription);
    }

    @Override
    public void updatePasswordByMobile(String mobile, String verifyCode, String password) {
        // The password arrives already MD5-hashed from MobileActivity2 and is passed on unchanged
        // with the mobile number and code.
        Subscription subscription = mModel.updatePasswordByMobile(mobile, verifyCode, password)
                .compose(RxSchedulers.<ResultData>applySchedulers())
                .subscribe(new BaseSubscriber<ResultData>() {

                    @Override
                    protected void _onError(String message) {
                        // The error text from BaseSubscriber is shown as is, without logging.
                        mView.showMsg(message);
                    }

                    @Override
                    protected void _onNext(ResultData data) {
                        // A null result falls through to the generic failure message, as does any
                        // state other than OK or VERIFICATION_CODE_ERROR.
                        if (data != null && data.state == ResponseState.OK.state) {
                            mView.modifySuccess();
                        } else if (data != null && data.state == ResponseState.VERIFICATION_CODE_ERROR.state) {
                            mView.showMsg(ResponseState.VERIFICATION_CODE_ERROR.msg);
                        } else {
                            mView.showMsg("修改密码失败");
                        }
                    }
                });

        mRxManager.add(subscription);
    }
}
