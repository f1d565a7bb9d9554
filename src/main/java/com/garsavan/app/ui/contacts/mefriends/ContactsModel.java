/*
 * Supplies the friends screen's data as Observables. The helper-user lookup by cube and the
 * deletion go through the UserRepository singleton, and the contacts list comes from the
 * UserDataManager singleton. No method transforms the results.
 */
package com.garsavan.app.ui.contacts.mefriends;

import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.data.model.viewmodel.ContactsListViewModel;
import com.garsavan.app.data.repository.UserRepository;
import com.garsavan.app.manager.UserDataManager;

import java.util.List;

import rx.Observable;

public class ContactsModel implements ContactsContract.Model {

    @Override
    public Observable<UserEntity> queryMeHelperUser(String userCube) {
        return UserRepository.getInstance().queryByUserCube(userCube);
    }

    @Override
    public Observable<List<ContactsListViewModel>> queryContactsList() {
        return UserDataManager.getInstance().getContactsList();
    }

    @Override
    public Observable<List<Long>> deleteContacts(List<Long> userIds) {
        return UserRepository.getInstance().deleteContacts(userIds);
    }

}
