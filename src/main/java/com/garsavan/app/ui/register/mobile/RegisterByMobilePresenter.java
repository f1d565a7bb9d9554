/*
 * Drives mobile registration for the view: it checks whether a number already has an account,
 * requests an SMS verification code and submits the registration, each through the model with
 * schedulers applied by RxSchedulers. Every call subscribes with a BaseSubscriber whose _onNext
 * compares the ResultData state against ResponseState constants and tells the view what to show or
 * enable. isUserExist feeds into getVerificationCode when the number is free, so a caller can
 * start the flow from isUserExist. mModel, mView and mRxManager come from the inherited presenter
 * base, and each subscription is handed to mRxManager.
 */
package com.garsavan.app.ui.register.mobile;

import com.ralverel.tools.util.Logger;
import com.garsavan.app.data.model.ResponseState;
import com.garsavan.app.data.model.remotemodel.ResultData;
import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.event.BaseSubscriber;
import com.garsavan.app.event.RxSchedulers;
import com.garsavan.app.session.AppSettings;

import rx.Subscription;

public class RegisterByMobilePresenter extends RegisterByMobileContract.Presenter {

    @Override
    public void getVerificationCode(String mobile) {
        // The view's button is re-enabled on error or on either refusal state so the user can
        // retry, while success starts the countdown instead.
        Subscription subscribe = mModel.getVerificationCode(mobile).compose(RxSchedulers.<ResultData>applySchedulers())
                .subscribe(new BaseSubscriber<ResultData>() {
                    @Override
                    protected void _onError(String message) {
                        Logger.error("获取验证码出错："+message);
                        mView.showMsg(message);
                        mView.enableBtn();
                    }

                    @Override
                    protected void _onNext(ResultData resultData) {
                        // The three checks are independent ifs, not else-if, and a state that
                        // matches none of them leaves the view unchanged.
                        int state = resultData.state;
                        if (state == ResponseState.OK.state) {
                            mView.showMsg("验证码已发送");
                            mView.countDown();
                        }
                        if (state == ResponseState.USER_MOBILE_REGISTERED.state) {
                            mView.showMsg(ResponseState.USER_MOBILE_REGISTERED.msg);
                            mView.enableBtn();
                        }
                        if (state == ResponseState.USER_SEND_VERIFICATION_CODE_TOO_FREQUENTLY.state) {
                            mView.showMsg(ResponseState.USER_SEND_VERIFICATION_CODE_TOO_FREQUENTLY.msg);
                            mView.enableBtn();
                        }
                    }
                });

        mRxManager.add(subscribe);
    }

    @Override
    public void isUserExist(final String mobile) {
        // mobile is final so the callback can pass it on when chaining into getVerificationCode.
        Subscription subscribe = mModel.isUserExist(mobile).compose(RxSchedulers.<ResultData>applySchedulers())
                .subscribe(new BaseSubscriber<ResultData>() {
                    @Override
                    protected void _onError(String message) {
                        mView.showMsg(message);
                        mView.enableBtn();
                        Logger.error(message);
                    }

                    @Override
                    protected void _onNext(ResultData resultData) {
                        // OK means the number already has an account. USER_ACCOUNT_NOT_EXISTED
                        // chains straight into getVerificationCode, so a code is only requested
                        // for an unregistered number. Other states only re-enable the button.
                        if (ResponseState.OK.state==resultData.state) {
                            mView.mobileHasRegister();
                        }else if (ResponseState.USER_ACCOUNT_NOT_EXISTED.state==resultData.state){
                            getVerificationCode(mobile);
                        }else {
                            mView.enableBtn();
                        }
                    }
                });
        mRxManager.add(subscribe);
    }

    @Override
    public void registerByMobile(String name,String email,final String mobile, String verifyCode, String sex, String password) {
        // mobile is final so the success branch can store it as the saved account.
        Subscription subscribe = mModel.registerByMobile(name,email, mobile, verifyCode, sex, password)
                .compose(RxSchedulers.<ResultData>applySchedulers())
                .subscribe(new BaseSubscriber<ResultData>() {
                    @Override
                    protected void _onError(String message) {
                        // The error message is only logged, and the user sees a fixed failure text
                        // instead.
                        mView.showMsg("注册失败");
                        Logger.error("手机号注册出错："+message);
                    }

                    @Override
                    protected void _onNext(ResultData resultData) {
                        if (resultData.state == ResponseState.OK.state) {
                            mView.successRegister();
                            Logger.info("注册成功返回的数据："+resultData.data);
                            // On success a fresh, empty UserEntity is saved as the user info, the
                            // account key is set to the mobile number and the face key to an empty
                            // string, while the returned data is only logged, not stored.
                            AppSettings.saveUserInfo(new UserEntity());
                            AppSettings.putString("user_account", mobile);
                            AppSettings.putString("user_face", "");
                        }else if (resultData.state == ResponseState.USER_MOBILE_REGISTERED.state){
                            mView.showMsg(ResponseState.USER_MOBILE_REGISTERED.msg);
                        }else if (resultData.state == ResponseState.VERIFICATION_CODE_ERROR.state){
                            mView.showMsg(ResponseState.VERIFICATION_CODE_ERROR.msg);
                        }else {
                            // Any other state, including ones without a ResponseState constant,
                            // falls back to the same fixed failure text as the error path.
                            mView.showMsg("注册失败");
                        }
                    }
                });

        mRxManager.add(subscribe);
    }
}
