/*
 * Handles the conference-detail screen's actions. Fetching, cancelling, feedback and updating each
 * subscribe to a model Observable and report back to mView. Joining first requests runtime
 * permissions through RxPermissions, then starts a call through CubeEngine's call service. Every
 * Subscription is registered with mRxManager. The loading indicator shown after a successful join
 * closes only when event_close_conference_loading arrives, and onStart sets up that listener, so
 * onStart must run before a join for the indicator to be dismissed.
 */
package com.garsavan.app.ui.conference.detail;

import android.Manifest;

import com.ralverel.tools.util.Logger;
import com.ralverel.tools.util.ToastUtil;
import com.garsavan.app.event.BaseSubscriber;
import com.garsavan.app.event.RxSchedulers;
import com.garsavan.app.data.model.remotemodel.ConferenceFeedBackData;
import com.garsavan.app.data.model.remotemodel.ConferenceUpdateData;
import com.garsavan.app.data.model.viewmodel.ConferenceDetailViewModel;
import com.garsavan.app.session.AppSettings;
import com.tbruyelle.rxpermissions.RxPermissions;

import cube.service.CubeEngine;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

public class ConferenceDetailPresenter extends ConferenceDetailContract.Presenter {

    @Override
    public void cancelConference(long conferenceId) {
        // Failure is only logged and the view gets no callback; success ignores the emitted value
        // and just calls onSuccessCancelConference.
        Subscription subscription = mModel.cancelConference(conferenceId)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseSubscriber<Object>() {
                    @Override
                    protected void _onError(String msg) {
                        Logger.error("取消会议出错：" + msg);
                    }

                    @Override
                    protected void _onNext(Object result) {
                        mView.onSuccessCancelConference();
                    }
                });
        mRxManager.add(subscription);
    }

    @Override
    public void getConferenceDetail(long conferenceId) {
        // No showLoading is called here, yet _onError still calls hideLoading, so an indicator
        // shown by the caller ends on failure; the view then gets a fixed message instead of msg.
        // On success this presenter does not hide it.
        Subscription subscription = mModel.getConferenceDetail(conferenceId)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseSubscriber<ConferenceDetailViewModel>() {
                    @Override
                    protected void _onError(String msg) {
                        mView.onError("获取会议信息失败");
                        mView.hideLoading();
                    }

                    @Override
                    protected void _onNext(ConferenceDetailViewModel conferenceDetailViewModel) {
                        mView.onSuccessGetConferenceDetail(conferenceDetailViewModel);
                    }
                });
        mRxManager.add(subscription);
    }

    @Override
    public void joinConference(final String conference, final boolean isVideoCall) {
        Observable<Boolean> observable;
        // Video calls need both CAMERA and RECORD_AUDIO, voice calls need only RECORD_AUDIO;
        // RxPermissions emits true only when every requested permission is granted.
        if (isVideoCall) {
            observable = RxPermissions.getInstance(mContext).request(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        } else {
            observable = RxPermissions.getInstance(mContext).request(Manifest.permission.RECORD_AUDIO);
        }

        Subscription subscription = observable.subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean granted) {
                // makeCall's boolean decides whether the loading message appears; a false return
                // leaves the view unchanged, with no error shown.
                if (granted) {
                    boolean isSuccess = CubeEngine.getInstance().getCallService().makeCall(conference, isVideoCall);
                    if (isSuccess) {
                        mView.showLoading("正在进入会议，请稍候...");
                    }
                } else {
                    // A denial shows a toast naming the permissions the chosen call type needs,
                    // instead of calling mView.onError.
                    ToastUtil.showToast(mContext, isVideoCall ? "请开启摄像头和录音权限" : "请开启录音权限");
                }
            }
        });
        mRxManager.add(subscription);
    }

    @Override
    public void onStart() {
        // Any payload on this event hides the loading indicator, which closes the showLoading
        // opened after a successful makeCall.
        mRxManager.on("event_close_conference_loading", new Action1<Object>() {
            @Override
            public void call(Object o) {
                mView.hideLoading();
            }
        });
    }

    @Override
    public void sendConferenceFeedback(long meetingId, int select) {
        // The token and id are read from AppSettings.getUserInfo() at call time, and select is
        // sent as its decimal string; for example, 1 becomes "1".
        Subscription subscription = mModel.sendConferenceFeedback(AppSettings.getUserInfo().token, AppSettings.getUserInfo().id, meetingId, String.valueOf(select))
                .subscribe(new BaseSubscriber<ConferenceFeedBackData>() {
                    @Override
                    protected void _onError(String msg) {
                        Logger.error("发送会议反馈信息出错：" + msg);
                    }

                    @Override
                    protected void _onNext(ConferenceFeedBackData result) {
                        mView.onSuccessSendConferenceFeedback();
                    }
                });
        mRxManager.add(subscription);
    }

    @Override
    public void updateConference(long conferenceId, String cube, String old_cube, String start_time, String end_time,
                                 String title, String content, String remind) {
        // Loading is shown before the request and both outcomes hide it; only success calls
        // onSuccessUpdateConference, while failure is just logged.
        mView.showLoading("正在加载");
        Subscription subscription = mModel.updateConference(mContext, conferenceId, cube, old_cube, start_time, end_time,
                title, content, remind)
                .subscribe(new BaseSubscriber<ConferenceUpdateData>() {
                    @Override
                    protected void _onError(String msg) {
                        Logger.error("修改会议信息出错：" + msg);
                        mView.hideLoading();
                    }

                    @Override
                    protected void _onNext(ConferenceUpdateData result) {
                        mView.hideLoading();
                        mView.onSuccessUpdateConference();
                    }
                });
        mRxManager.add(subscription);
    }

}
