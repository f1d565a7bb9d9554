/*
 * Runs each login request from LoginActivity. It takes the Observable from the model, applies
 * RxSchedulers.applySchedulers, subscribes with a BaseSubscriber and adds the Subscription to
 * mRxManager. Results go to AppSettings and the view: success sets is_login to true and opens the
 * main page, while failure sets it to false and shows the message. Account login also stores the
 * account, saves the user to the database and drives the loading dialog. The three third-party
 * logins clear the stored account instead.
 */
package com.garsavan.app.ui.login;

import com.ralverel.tools.util.Logger;
import com.garsavan.app.data.model.ResponseState;
import com.garsavan.app.data.model.remotemodel.ResultData;
import com.garsavan.app.data.model.remotemodel.UserData;
import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.data.repository.UserRepository;
import com.garsavan.app.event.BaseSubscriber;
import com.garsavan.app.event.RxSchedulers;
import com.garsavan.app.session.AppSettings;

import rx.Subscription;

/**
 * Description：登录
 */

public class LoginPresenter extends LoginContract.Presenter{
    @Override
    public void login(String account, String password) {
        mView.showLoading(true);
        // Saved before the request, so the account is remembered even if this login fails and is
        // prefilled by the next LoginActivity instance.
        AppSettings.putString("user_account",account);
        Subscription subscription = mModel.login(account,password)
                .compose(RxSchedulers.<UserData>applySchedulers())
                .subscribe(new BaseSubscriber<UserData>() {
                    @Override
                    protected void _onError(String message) {
                        AppSettings.putBoolean("is_login",false);
                        mView.showLoading(false);
                        mView.showErrorInfo(message);
                    }

                    @Override
                    protected void _onNext(UserData userData) {
                        // The flag is written before the database update and navigation, so the
                        // main page already sees the user as logged in.
                        AppSettings.putBoolean("is_login",true);

                        // Only account login stores userData.tenant through UserRepository; the
                        // third-party paths below do not.
                        UserRepository.getInstance().upDateUserInDB(userData.tenant);

                        // Loading is hidden before leaving, on both the success and the error
                        // path.
                        mView.showLoading(false);
                        mView.gotoMainPage();
                    }
        });

        mRxManager.add(subscription);
    }


    @Override
    public void loginByWeiBo(String weiboId, String accessToken) {
        // An empty saved account means the next login screen is not prefilled and shows no saved
        // avatar after a third-party login.
        AppSettings.putString("user_account","");
        Subscription subscription = mModel.loginByWeiBo(weiboId, accessToken)
                .compose(RxSchedulers.<UserData>applySchedulers())
                .subscribe(new BaseSubscriber<UserData>() {
                    @Override
                    protected void _onError(String message) {
                        AppSettings.putBoolean("is_login",false);
                        mView.showErrorInfo(message);
                    }

                    @Override
                    protected void _onNext(UserData userData) {
                        AppSettings.putBoolean("is_login",true);
                        mView.gotoMainPage();
                    }
                });
        mRxManager.add(subscription);
    }

    @Override
    public void loginByQq(String qqId, String accessToken) {
        AppSettings.putString("user_account","");
        Subscription subscription = mModel.loginByQq(qqId, accessToken)
                .compose(RxSchedulers.<UserData>applySchedulers())
                .subscribe(new BaseSubscriber<UserData>() {
                    @Override
                    protected void _onError(String message) {

                        AppSettings.putBoolean("is_login",false);
                        mView.showErrorInfo(message);
                    }

                    @Override
                    protected void _onNext(UserData userData) {

                        AppSettings.putBoolean("is_login",true);
                        mView.gotoMainPage();
                    }
                });
        mRxManager.add(subscription);
    }

    @Override
    public void loginByWeiXin(String weixinId, String openId) {
        AppSettings.putString("user_account","");
        Subscription subscription = mModel.loginByWeiXin(weixinId, openId)
                .compose(RxSchedulers.<UserData>applySchedulers())
                .subscribe(new BaseSubscriber<UserData>() {
                    @Override
                    protected void _onError(String message) {
                        AppSettings.putBoolean("is_login",false);
                        mView.showErrorInfo(message);

                    }

                    @Override
                    protected void _onNext(UserData userData) {
                        AppSettings.putBoolean("is_login",true);
                        mView.gotoMainPage();

                    }
                });
        mRxManager.add(subscription);
    }

    @Override
    public void checkAccountExisted(String mobile) {
        Subscription subscription = mModel.checkAccountExisted(mobile)
                .compose(RxSchedulers.<ResultData<UserData>>applySchedulers())
                .subscribe(new BaseSubscriber<ResultData<UserData>>() {
                    @Override
                    protected void _onError(String message) {
                        // A failed check is only logged, so the avatar stays as it was.
                        Logger.error("验证账号是否存在出错：" + message);
                    }

                    @Override
                    protected void _onNext(ResultData<UserData> result) {
                        // Only an OK state with a non-null tenant changes the view; any other
                        // reply is ignored.
                        if (result.state == ResponseState.OK.state) {
                            UserEntity userEntity = result.data.tenant;
                            if (userEntity != null) {
                                mView.updateUserFace(userEntity.face);
                            }
                        }
                    }
                });
        mRxManager.add(subscription);
    }

    /**
     * Nothing happens at start; all work begins from calls made by the view.
     */
    @Override
    public void onStart() {

    }
}
