/*
 * Data layer for conference creation: both methods forward their arguments unchanged to the
 * ConferenceManager singleton and return its Observable, with no transformation of their own.
 */
package com.garsavan.app.ui.conference.create;

import com.garsavan.app.data.model.remotemodel.ConferenceEntity;
import com.garsavan.app.data.model.viewmodel.CreateConferenceViewModel;
import com.garsavan.app.manager.ConferenceManager;

import java.util.List;

import org.json.JSONArray;

import rx.Observable;

public class CreateConferenceModel implements CreateConferenceContract.Model {

    @Override
    public Observable<CreateConferenceViewModel> createConference(String subject, String password, long startTime, long howLong,
            JSONArray members, JSONArray mailMembers, JSONArray mobileMembers, JSONArray attachments, long groupId) {
        // Arguments pass through in the same order, including the JSONArrays the presenter built
        // from the view's lists.
        return ConferenceManager.getInstance().createConference(
               subject, password, startTime, howLong, members, mailMembers, mobileMembers, attachments, groupId);
    }

    @Override
    public Observable<List<ConferenceEntity>> queryConferenceList(long beginDate, long endDate) {
        // Returns whatever conferences the manager reports between beginDate and endDate; the
        // presenter uses this list for its conflict check.
        return ConferenceManager.getInstance().queryConferenceList(beginDate, endDate);
    }

}
