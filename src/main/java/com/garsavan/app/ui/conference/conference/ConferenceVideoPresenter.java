/*
 * Runs the model's two calls with RxSchedulers applied and hands the results to the view. Errors
 * only go to the log, so the view is never told that a call failed. Each subscription is added to
 * mRxManager, which holds it for the presenter.
 */
package com.garsavan.app.ui.conference.conference;

import com.ralverel.tools.util.Logger;
import com.garsavan.app.event.BaseSubscriber;
import com.garsavan.app.event.RxSchedulers;
import com.garsavan.app.data.model.remotemodel.ConferenceEntity;

import rx.Subscription;

public class ConferenceVideoPresenter extends ConferenceVideoContract.Presenter{


    @Override
    public void getConference(String cube) {
        Subscription subscription = mModel.getConferenceByCube(cube).compose(RxSchedulers.applySchedulers()).subscribe(new BaseSubscriber<ConferenceEntity>() {

            @Override
            protected void _onError(String message) {
                Logger.error("获取会议信息出错：" + message);
            }

            @Override
            protected void _onNext(ConferenceEntity conferenceEntity) {
                mView.onSuccessGetConference(conferenceEntity);
            }
        });
        mRxManager.add(subscription);
    }

    @Override
    public void overConference(long conferenceId) {
        // The close result's payload is ignored. Any item that is emitted counts as success and
        // triggers onSuccessOverConference.
        Subscription subscription = mModel.overConference(conferenceId).compose(RxSchedulers.applySchedulers()).subscribe(new BaseSubscriber<Object>() {

            @Override
            protected void _onError(String message) {
                Logger.error("结束会议出错：" + message);
            }

            @Override
            protected void _onNext(Object o) {
                mView.onSuccessOverConference();
            }
        });
        mRxManager.add(subscription);
    }
}
