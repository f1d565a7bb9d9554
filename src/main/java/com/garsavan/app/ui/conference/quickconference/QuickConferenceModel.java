/*
 * Implements the Model side of the contract by passing each call unchanged to a singleton manager,
 * UserDataManager for the account lookup and ConferenceManager for the quick join, and returning
 * its Observable without subscribing.
 */
package com.garsavan.app.ui.conference.quickconference;

import com.garsavan.app.manager.ConferenceManager;
import com.garsavan.app.manager.UserDataManager;
import com.garsavan.app.data.model.remotemodel.ResultData;
import com.garsavan.app.data.model.remotemodel.UserData;
import com.garsavan.app.data.model.viewmodel.QuickConferenceViewModel;

import rx.Observable;

public class QuickConferenceModel implements QuickConferenceContract.Model {

    @Override
    public Observable<ResultData<UserData>> checkAccountExist(String account) {
        return UserDataManager.getInstance().checkAccountExist(account);
    }

    @Override
    public Observable<QuickConferenceViewModel> joinConference(String number, String password, String displayName, String account) {
        return ConferenceManager.getInstance().quickJoinConference(number, password, displayName, account);
    }
}
