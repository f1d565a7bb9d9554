/*
 * Runs each model Observable through RxSchedulers.applySchedulers, subscribes with a
 * BaseSubscriber and hands the Subscription to mRxManager. On an update's success it copies the
 * changed fields into AppSettings' cached user, saves that user and only then tells the view; a
 * null result or an error shows a toast instead. Only the face upload shows and hides the loading
 * dialog. A null detail is logged and not shown to the user.
 */
package com.garsavan.app.ui.user.myselfdetail;

import com.ralverel.tools.util.Logger;
import com.garsavan.app.event.BaseSubscriber;
import com.garsavan.app.event.RxSchedulers;
import com.garsavan.app.session.AppSettings;
import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.data.model.viewmodel.UserDetailViewModel;

import rx.Subscription;

public class MySelfDetailPresenter extends MySelfDetailContract.Presenter {

    /**
     * Does nothing; the first load is started by the activity's initData.
     */
    @Override
    public void onStart() {

    }

    @Override
    public void queryUserDetail(long id) {
        Subscription subscription = mModel.queryUserDetail(id)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseSubscriber<UserDetailViewModel>() {
                    @Override
                    protected void _onNext(UserDetailViewModel userDetailViewModel) {
                        // A null view model is only logged, with no toast and no view update.
                        if (null != userDetailViewModel) {
                            mView.updateView(userDetailViewModel);
                        }else {
                            Logger.error("获取自己信息异常：null != myInfoViewModel");
                        }
                    }

                    @Override
                    protected void _onError(String message) {
                        mView.showErrorInfo("查询用户信息失败");
                    }
                });
        // Each method hands its subscription to mRxManager in the same way.
        mRxManager.add(subscription);
    }

    @Override
    public void uploadUserFace(long id, String imgPath) {
        // Shown before subscribing; both _onNext branches and _onError hide it again.
        mView.showLoading();
        Subscription subscription = mModel.uploadUserFace(id, imgPath)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseSubscriber<UserEntity>() {
                    @Override
                    protected void _onNext(UserEntity userEntity) {
                        if (userEntity != null) {
                            // Only the three face URLs are merged into the cached user, so its
                            // other fields stay as they were; it is saved before the view is told.
                            UserEntity user = AppSettings.getUserInfo();
                            user.face = userEntity.face;
                            user.smallFace = userEntity.smallFace;
                            user.largeFace = userEntity.largeFace;
                            AppSettings.saveUserInfo(user);
                            mView.uploadHeadSuccess(userEntity.face);

                        } else {
                            mView.showErrorInfo("上传头像失败");
                        }
                        mView.hideLoading();
                    }

                    @Override
                    protected void _onError(String message) {
                        mView.showErrorInfo("上传头像失败");
                        mView.hideLoading();
                        Logger.error("上传头像出错：" + message);
                    }
                });
        mRxManager.add(subscription);
    }

    @Override
    public void updateUserSex(long id, final int sex) {
        Subscription subscription = mModel.updateUserSex(id, sex)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseSubscriber<UserEntity>() {
                    @Override
                    protected void _onNext(UserEntity userEntity) {
                        if (null != userEntity) {
                            UserEntity user = AppSettings.getUserInfo();
                            user.sex = sex;
                            AppSettings.saveUserInfo(user);
                            mView.updateSex(sex);
                        } else {
                            mView.showErrorInfo("修改失败");
                        }
                    }

                    @Override
                    protected void _onError(String message) {
                        mView.showErrorInfo("修改失败");
                        Logger.error("修改用户性别出错：" + message);
                    }
                });
        mRxManager.add(subscription);
    }

    @Override
    public void updateUserBirthday(long id, final String birthday) {
        Subscription subscription = mModel.updateUserBirthday(id, birthday)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseSubscriber<UserEntity>() {
                    @Override
                    protected void _onNext(UserEntity userEntity) {
                        if (userEntity != null) {
                            UserEntity user = AppSettings.getUserInfo();
                            // profile must be non-null on the cached user; birthday is stored
                            // exactly as the caller formatted it.
                            user.profile.birthday = birthday;
                            AppSettings.saveUserInfo(user);
                            mView.updateBirthday(birthday);
                        } else {
                            mView.showErrorInfo("修改失败");
                        }
                    }

                    @Override
                    protected void _onError(String message) {
                        mView.showErrorInfo("修改失败");
                        Logger.error("修改用户生日出错：" + message);
                    }
                });

        mRxManager.add(subscription);
    }
}
