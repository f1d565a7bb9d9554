package com.garsavan.app.manager;

import com.ralverel.tools.util.Logger;
import com.garsavan.app.data.model.remotemodel.ResultData;
import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.data.model.viewmodel.NewFriendsDetailViewModel;
import com.garsavan.app.data.repository.UserRepository;

import rx.Observable;
import rx.functions.Func1;

/**
 * Singleton for reading a new friend's details and answering friend applications.
 */
public class NewFriendsManager {
    private static volatile NewFriendsManager instance = null;

    private NewFriendsManager() {

    }

    /**
     * Double-checked locking on a volatile field, as elsewhere in this package.
     */
    public static NewFriendsManager getInstance() {
        if (instance == null) {
            synchronized (NewFriendsManager.class) {
                if (instance == null) {
                    instance = new NewFriendsManager();
                }
            }
        }

        return instance;
    }

    /**
     * Copies each UserEntity field into the view model one by one. A null entity throws inside the
     * try and yields null rather than an exception.
     */
    public NewFriendsDetailViewModel toNewFriendsDetail(UserEntity userEntity) {
        NewFriendsDetailViewModel model = null;
        try {
            model = new NewFriendsDetailViewModel();
            model.addition = userEntity.addition;
            model.auth = userEntity.auth;
            model.cube = userEntity.cube;
            model.email = userEntity.email;
            model.face = userEntity.face;
            model.id = userEntity.id;
            model.index = userEntity.index;
            model.isFriend = userEntity.isFriend;
            model.largeFace = userEntity.largeFace;
            model.lastClientId = userEntity.lastClientId;
            model.mCode = userEntity.mCode;
            model.mobile = userEntity.mobile;
            model.name = userEntity.name;
            model.nickname = userEntity.nickname;
            model.password = userEntity.password;
            model.profile = userEntity.profile;
            model.qrCode = userEntity.qrCode;
            model.sex = userEntity.sex;
            model.smallFace = userEntity.smallFace;
            model.state = userEntity.state;
            model.status = userEntity.status;
            model.token = userEntity.token;
            model.type = userEntity.type;
            model.updateTimestamp = userEntity.updateTimestamp;
        } catch (Exception e) {
            Logger.error("构建NewFriendsDetailViewModel出错");
            e.printStackTrace();
            model = null;
        }

        return model;
    }

    /**
     * Emits whatever toNewFriendsDetail returns, including null when the user is not found or
     * copying fails.
     */
    public Observable<NewFriendsDetailViewModel> queryNewFriendsDetail(String cube) {
        return UserRepository.getInstance().queryByUserCube(cube)
                .map(new Func1<UserEntity, NewFriendsDetailViewModel>() {
                    @Override
                    public NewFriendsDetailViewModel call(UserEntity userEntity) {
                        return toNewFriendsDetail(userEntity);
                    }
                });
    }

    /**
     * Passes cube and flag to UserRepository.dealApply as given and returns its result stream.
     */
    public Observable<ResultData> dealFriendApply(String cube, String flag) {
        return UserRepository.getInstance().dealApply(cube, flag);
    }

}
