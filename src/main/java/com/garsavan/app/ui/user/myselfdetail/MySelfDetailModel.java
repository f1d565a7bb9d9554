/*
 * Passes each contract call straight through to a singleton: the detail query goes to
 * UserDataManager, and the face, sex and birthday updates go to UserRepository. Nothing is cached
 * or changed here; threading and error handling are left to the presenter that subscribes.
 */
package com.garsavan.app.ui.user.myselfdetail;

import com.garsavan.app.manager.UserDataManager;
import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.data.model.viewmodel.UserDetailViewModel;
import com.garsavan.app.data.repository.UserRepository;

import rx.Observable;

public class MySelfDetailModel implements MySelfDetailContract.Model {

    @Override
    public Observable<UserDetailViewModel> queryUserDetail(long id) {
        return UserDataManager.getInstance().getUserDetailById(id);
    }

    @Override
    public Observable<UserEntity> uploadUserFace(long id, String imgPath) {
        return UserRepository.getInstance().updateUserFace(id, imgPath);
    }

    @Override
    public Observable<UserEntity> updateUserSex(long id, int sex) {
        return UserRepository.getInstance().updateUserSex(id, sex);
    }

    @Override
    public Observable<UserEntity> updateUserBirthday(long id, String birthday) {
        return UserRepository.getInstance().updateUserBirthday(id, birthday);
    }
}
