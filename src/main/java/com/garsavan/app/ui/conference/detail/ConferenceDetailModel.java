/*
 * Data layer for the conference-detail screen; fetching a conference's detail and cancelling a
 * conference each forward the id to the ConferenceManager singleton and return its Observable
 * unchanged.
 */
package com.garsavan.app.ui.conference.detail;

import android.content.Context;

import com.garsavan.app.data.model.remotemodel.ConferenceAttachment;
import com.garsavan.app.data.model.remotemodel.ConferenceFeedBackData;
import com.garsavan.app.data.model.remotemodel.ConferenceUpdateData;
import com.garsavan.app.data.model.remotemodel.ResultData;
import com.garsavan.app.data.model.viewmodel.ConferenceDetailViewModel;
import com.garsavan.app.manager.ConferenceManager;

import java.util.List;

import rx.Observable;

public class ConferenceDetailModel implements ConferenceDetailContract.Model {

    @Override
    public Observable<ConferenceDetailViewModel> getConferenceDetail(long conferenceId) {
        // The manager's fetchConferenceDetail already yields a ConferenceDetailViewModel, so no
        // mapping is needed here.
        return ConferenceManager.getInstance().fetchConferenceDetail(conferenceId);
    }

    @Override
    public Observable<ResultData> cancelConference(long conferenceId) {
        // The presenter uses the emitted ResultData only as a success signal and never reads its
        // contents.
        return ConferenceManager.getInstance().cancelConference(conferenceId);
    }

    @Override
    public Observable<ConferenceFeedBackData> sendConferenceFeedback(String token, long userId, long meetingId, String select) {
       return null;
    }

    @Override
    public Observable<ConferenceUpdateData> updateConference(Context context, long conferenceId, String cube, String old_cube, String start_time,
                                                             String end_time, String title, String content, String remind) {
        return null;
    }

    @Override
    public Observable<List<ConferenceAttachment>> getConferenceAttachments(Context context, long conferenceId) {
        return null;
    }

}
