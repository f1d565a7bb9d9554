/*
 * Declares the MVP contract for the video conference screen: the view gets the fetched conference,
 * end success or an error, the model exposes Rx observables to fetch a conference by cube id and
 * end one by id, and the presenter base links them through abstract getConference and
 * overConference.
 */
package com.garsavan.app.ui.conference.conference;

import com.garsavan.app.base.BaseModel;
import com.garsavan.app.base.BasePresenter;
import com.garsavan.app.base.BaseView;
import com.garsavan.app.data.model.remotemodel.ConferenceEntity;
import com.garsavan.app.data.model.remotemodel.ResultData;

import rx.Observable;

public interface ConferenceVideoContract {

    interface View extends BaseView {
        void onFailed(String error);

        void onSuccessGetConference(ConferenceEntity conference);

        void onSuccessOverConference();
    }

    interface Model extends BaseModel {
        Observable<ConferenceEntity> getConferenceByCube(String cubeId);

        Observable<ResultData> overConference(long conferenceId);
    }

    abstract class Presenter extends BasePresenter<View, Model> {
        @Override
        public void onStart() {
        }

        public abstract void getConference(String cubeId);

        public abstract void overConference(long conferenceId);
    }
}
