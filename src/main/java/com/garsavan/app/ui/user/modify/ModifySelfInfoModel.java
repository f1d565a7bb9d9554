/*
 * Data source for the profile edit screen that forwards each field update to the shared
 * UserRepository instance, using the user id from AppSettings, and returns the repository's
 * Observable for the presenter to subscribe to.
 */
package com.garsavan.app.ui.user.modify;

import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.data.repository.UserRepository;
import com.garsavan.app.session.AppSettings;

import rx.Observable;

public class ModifySelfInfoModel implements ModifySelfInfoContract.Model {
    @Override
    public Observable<UserEntity> updateName(long userId, String newName) {

        return UserRepository.getInstance().updateUserName(AppSettings.getUserInfo().id, newName);
    }

    @Override
    public Observable<UserEntity> updateEmail(long userId, String email) {

        return UserRepository.getInstance().updateUserEmail(AppSettings.getUserInfo().id, email);
    }

    @Override
    public Observable<UserEntity> updateMobile(long userId, String newMobile) {

        return UserRepository.getInstance().updateUserMobile(AppSettings.getUserInfo().id, newMobile);
    }
}
