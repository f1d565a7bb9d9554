/*
 * Model that picks the lookup key for a user's details and hands the request to UserDataManager.
 */
package com.garsavan.app.ui.user.freinddetail;

import com.garsavan.app.data.model.remotemodel.DeleteContactsData;
import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.data.model.viewmodel.UserDetailViewModel;
import com.garsavan.app.manager.UserDataManager;

import rx.Observable;

public class FriendDetailModel implements FriendDetailContract.Model {

    @Override
    public Observable<UserDetailViewModel> getUserDetail(long userId, String userCube) {
        // -1 marks an unknown id, so the lookup goes by the cube string. start(ctx, -1, cube)
        // therefore fetches by cube, while any other id, including 0, fetches by id.
        if (userId == -1){
            return UserDataManager.getInstance().getUserDetailByCube(userCube);
        }else{
            return UserDataManager.getInstance().getUserDetailById(userId);
        }
    }

    @Override
    public Observable<DeleteContactsData> deleteUser(UserEntity entity) {
        return null;
    }
}
