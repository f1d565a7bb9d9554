/*
 * Runs the three profile updates for the edit screen. Each method subscribes to the model's
 * Observable through RxSchedulers.applySchedulers and a BaseSubscriber. On success it writes the
 * submitted value into the cached UserEntity from AppSettings, saves it, and then calls the View's
 * matching success callback. On error it shows a fixed message. Every Subscription is handed to
 * mRxManager.
 */
package com.garsavan.app.ui.user.modify;

import com.ralverel.tools.util.Logger;
import com.garsavan.app.event.BaseSubscriber;
import com.garsavan.app.event.RxSchedulers;
import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.session.AppSettings;

import rx.Subscription;

public class ModifySelfInfoPresenter extends ModifySelfInfoContract.Presenter {
    @Override
    public void onStart() {

    }

    @Override
    public void updateName(long userId, final String newName) {
        Subscription subscription = mModel.updateName(userId, newName)
                .compose(RxSchedulers.<UserEntity>applySchedulers())
                .subscribe(new BaseSubscriber<UserEntity>() {
                    @Override
                    protected void _onNext(UserEntity userEntity) {
                        // Patches the cached user with the value that was sent, not with the
                        // returned userEntity, and saves before notifying the View, which closes
                        // the screen.
                        UserEntity userInfo = AppSettings.getUserInfo();
                        userInfo.name = newName;
                        AppSettings.saveUserInfo(userInfo);

                        mView.updateNameSuccess();
                    }

                    @Override
                    protected void _onError(String message) {
                        // The View gets a fixed text; the server's message only reaches the log.
                        mView.showErrorInfo("修改用户名失败");
                        Logger.error("修改用户名失败：" + message);
                    }
                });
        // Registered with mRxManager from the base presenter rather than held here.
        mRxManager.add(subscription);
    }

    @Override
    public void updateEmail(long userId, final String email) {
        Subscription subscription = mModel.updateEmail(userId, email)
                .compose(RxSchedulers.<UserEntity>applySchedulers())
                .subscribe(new BaseSubscriber<UserEntity>() {
                    @Override
                    protected void _onNext(UserEntity userEntity) {
                        UserEntity userInfo = AppSettings.getUserInfo();
                        // Writes into the nested profile object, so the cached user must carry a
                        // profile.
                        userInfo.profile.email = email;
                        AppSettings.saveUserInfo(userInfo);

                        mView.updateEmailSuccess();
                    }

                    @Override
                    protected void _onError(String message) {
                        mView.showErrorInfo("修改邮箱地址失败");
                    }
                });
        mRxManager.add(subscription);
    }

    @Override
    public void updateMobile(long userId, final String newMobile) {
        Subscription subscription = mModel.updateMobile(userId, newMobile)
                .compose(RxSchedulers.<UserEntity>applySchedulers())
                .subscribe(new BaseSubscriber<UserEntity>() {
                    @Override
                    protected void _onNext(UserEntity userEntity) {
                        UserEntity userInfo = AppSettings.getUserInfo();
                        userInfo.profile.mobile = newMobile;
                        AppSettings.saveUserInfo(userInfo);

                        mView.updateMobileSuccess();
                    }

                    @Override
                    protected void _onError(String message) {
                        mView.showErrorInfo("修改电话号码失败");
                    }
                });
        mRxManager.add(subscription);
    }
}
