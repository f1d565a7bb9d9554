/*
 * Delegates the conference screen's data calls to the ConferenceManager singleton: one looks up a
 * conference by its cube string, and one closes a conference by id. Each returns an Observable for
 * the presenter to subscribe to.
 */
package com.garsavan.app.ui.conference.conference;

import com.garsavan.app.manager.ConferenceManager;
import com.garsavan.app.data.model.remotemodel.ConferenceEntity;
import com.garsavan.app.data.model.remotemodel.ResultData;

import rx.Observable;

public class ConferenceVideoModel implements ConferenceVideoContract.Model {


    @Override
    public Observable<ConferenceEntity> getConferenceByCube(String cube) {
        return ConferenceManager.getInstance().queryConferenceByCube(cube);
    }

    @Override
    public Observable<ResultData> overConference(long conferenceId) {
        return ConferenceManager.getInstance().closeConference(conferenceId);
    }
}
