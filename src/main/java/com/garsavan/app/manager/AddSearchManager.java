/*
 * Turns a user search on the server into a list of view models for the add-friend screen. search()
 * asks UserRepository for matching users. It maps the reply's tenants list through toViewModel,
 * one view model per user, in the order the server returned them. The instance holds no state, so
 * everyone shares the lazily created singleton.
 */
package com.garsavan.app.manager;

import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.data.model.remotemodel.UserListData;
import com.garsavan.app.data.model.viewmodel.AddSearchViewModel;
import com.garsavan.app.data.repository.UserRepository;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

/**
 * 添加好友：搜索用户
 */
public class AddSearchManager {

    /**
     * Volatile so that double-checked locking in getInstance never hands out a half-built object.
     */
    private static volatile AddSearchManager instance = null;

    private AddSearchManager() {

    }

    /**
     * The lock is taken only while instance is still null; the second check stops two racing
     * threads from each creating one.
     */
    public static AddSearchManager getInstance() {
        if (instance == null) {
            synchronized (AddSearchManager.class) {
                if (instance == null) {
                    instance = new AddSearchManager();
                }
            }
        }

        return instance;
    }

    /**
     * 按关键字(账号、手机号、邮箱)搜索用户
     */
    public Observable<List<AddSearchViewModel>> search(String key) {
        return UserRepository.getInstance().searchUser(key)
                .map(new Func1<UserListData, List<AddSearchViewModel>>() {
                    @Override
                    public List<AddSearchViewModel> call(UserListData userListData) {
                        List<AddSearchViewModel> viewModels = new ArrayList<>();
                        // A null reply or a null tenants list gives an empty list rather than an
                        // error, so subscribers never receive null.
                        if (userListData != null && userListData.tenants != null) {
                            for (UserEntity userEntity : userListData.tenants) {
                                viewModels.add(toViewModel(userEntity));
                            }
                        }
                        return viewModels;
                    }
                });
    }

    /**
     * Copies every listed field one to one, token and password included. Object fields are shared
     * by reference, not duplicated. A field added to UserEntity appears here only if a line is
     * added.
     */
    private AddSearchViewModel toViewModel(UserEntity userEntity) {
        AddSearchViewModel viewModel = new AddSearchViewModel();
        viewModel.addition = userEntity.addition;
        viewModel.auth = userEntity.auth;
        viewModel.cube = userEntity.cube;
        viewModel.email = userEntity.email;
        viewModel.face = userEntity.face;
        viewModel.id = userEntity.id;
        viewModel.index = userEntity.index;
        viewModel.isFriend = userEntity.isFriend;
        viewModel.largeFace = userEntity.largeFace;
        viewModel.lastClientId = userEntity.lastClientId;
        viewModel.mCode = userEntity.mCode;
        viewModel.mobile = userEntity.mobile;
        viewModel.name = userEntity.name;
        viewModel.nickname = userEntity.nickname;
        viewModel.password = userEntity.password;
        viewModel.profile = userEntity.profile;
        viewModel.qrCode = userEntity.qrCode;
        viewModel.sex = userEntity.sex;
        viewModel.smallFace = userEntity.smallFace;
        viewModel.state = userEntity.state;
        viewModel.status = userEntity.status;
        viewModel.token = userEntity.token;
        viewModel.type = userEntity.type;
        viewModel.updateTimestamp = userEntity.updateTimestamp;
        return viewModel;
    }
}
