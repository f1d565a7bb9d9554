/*
 * Turns the two screen actions into Model calls, subscribes to the returned Observables through
 * RxSchedulers and BaseSubscriber, and translates the results into View callbacks. Each
 * subscription is added to mRxManager. The join path also stores the returned user and registers
 * it with App before telling the view it succeeded.
 */
package com.garsavan.app.ui.conference.quickconference;

import com.ralverel.tools.util.Logger;
import com.garsavan.app.App;
import com.garsavan.app.event.BaseSubscriber;
import com.garsavan.app.event.RxSchedulers;
import com.garsavan.app.session.AppSettings;
import com.garsavan.app.data.model.ResponseState;
import com.garsavan.app.data.model.remotemodel.ResultData;
import com.garsavan.app.data.model.remotemodel.UserData;
import com.garsavan.app.data.model.viewmodel.QuickConferenceViewModel;

import rx.Subscription;

public class QuickConferencePresenter extends QuickConferenceContract.Presenter {

    @Override
    public void onStart() {

    }

    /**
     * 验证账号是否存在
     */
    @Override
    public void checkAccountExist(String account) {
        Subscription subscription = mModel.checkAccountExist(account)
                .compose(RxSchedulers.<ResultData<UserData>>applySchedulers())
                .subscribe(new BaseSubscriber<ResultData<UserData>>() {

                    @Override
                    protected void _onNext(ResultData<UserData> userData) {
                        // An OK state forwards the tenant of the returned UserData as the found
                        // account. Any other state is reported as null, so the view clears and
                        // unlocks the name field. Lookup errors are only logged and leave the view
                        // unchanged.
                        if (userData.state == ResponseState.OK.state) {
                            UserData user = userData.data;
                            mView.onCheckAccountResult(user.tenant);
                        } else {
                            mView.onCheckAccountResult(null);
                        }
                    }

                    @Override
                    protected void _onError(String message) {
                        Logger.error("验证账号是否存在出错：" + message);
                    }
                });
        mRxManager.add(subscription);
    }

    /**
     * 加入会议
     */
    @Override
    public void joinConference(String number, String password, String displayName, String account) {
        // The loading dialog is shown before subscribing, and both the error path and the non-null
        // result path hide it.
        mView.showLoading("正在加入");
        Subscription subscription = mModel.joinConference(number, password, displayName, account)
                .compose(RxSchedulers.<QuickConferenceViewModel>applySchedulers())
                .subscribe(new BaseSubscriber<QuickConferenceViewModel>() {
                    @Override
                    protected void _onNext(QuickConferenceViewModel quickConference) {
                        if (quickConference != null){
                            Logger.info("直接参会返回的数据：" + quickConference.toString());
                            // The user is saved before registration, so it stays stored even when
                            // App.registerUser returns false and the view gets a failure.
                            AppSettings.saveUserInfo(quickConference.userEntity);
                            //注册用户
                            if (App.registerUser(quickConference.userEntity.cube, quickConference.license.token, quickConference.userEntity.name)) {
                                mView.onSuccessJoinConference(quickConference);
                            } else {
                                mView.onFail("加入会议失败");
                            }
                            // hideLoading runs after onSuccessJoinConference, so it reaches the
                            // dialog even when the activity has just called finish.
                            mView.hideLoading();
                        }
                    }
                    @Override
                    protected void _onError(String message) {
                        mView.hideLoading();
                        mView.onFail(message);
                    }
                });
        mRxManager.add(subscription);
    }
}
