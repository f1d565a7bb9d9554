/*
 * Fetches the contact list for the friend tab by returning the Observable that UserDataManager's
 * singleton provides.
 */
package com.garsavan.app.ui.chat.forward.fragment.mefriend;

import com.garsavan.app.data.model.viewmodel.ContactsListViewModel;
import com.garsavan.app.manager.UserDataManager;

import java.util.List;

import rx.Observable;

public class MeFriendModel implements MeFriendContract.Model {
    @Override
    public Observable<List<ContactsListViewModel>> queryContactsList() {
        return UserDataManager.getInstance().getContactsList();
    }
}
