/*
 * Converts user records between the remote UserEntity and the new-friends view models, and wraps
 * UserRepository calls for the new-friends list, one new friend's details and answers to
 * applications. queryNewFriends takes the repository's NewFriendsData and turns each history entry
 * into a NewFriendsViewModel that carries the batch total, then collects them into one list.
 * queryNewFriendsDetail maps the user found by cube through toNewFriendsDetail. Each converter
 * copies fields one by one and returns null instead of throwing when any step fails. Apart from
 * the lazily created single instance, the class keeps no state.
 */
package com.garsavan.app.manager;

import com.ralverel.tools.util.Logger;
import com.garsavan.app.data.model.remotemodel.NewFriendsData;
import com.garsavan.app.data.model.remotemodel.ResultData;
import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.data.model.viewmodel.NewFriendsDetailViewModel;
import com.garsavan.app.data.model.viewmodel.NewFriendsViewModel;
import com.garsavan.app.data.repository.UserRepository;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;

/**
 * Singleton for the new-friends list, a new friend's details and the answers to friend applications.
 */
public class NewFriendsManager {
    /**
     * volatile makes the reference written inside the lock visible to threads that read it in the
     * unlocked first check of getInstance.
     */
    private static volatile NewFriendsManager instance = null;

    private NewFriendsManager() {

    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner one stops two threads that both saw null from each creating an instance.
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
     * Copies every field listed below from the entity into a new detail model, including password
     * and token. A null entity throws at the first read; the catch logs it and the method returns
     * null, so callers must allow for a null result.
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
     * Each user the repository emits for this cube goes through toNewFriendsDetail, so the stream
     * can carry null when that conversion fails.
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
     * Passes applyId and action to UserRepository.dealApply as given and returns its result stream.
     */
    public Observable<ResultData> dealFriendApply(String applyId, String action) {
        return UserRepository.getInstance().dealApply(applyId, action);
    }

    /**
     * Reverse copy of toNewFriendsViewModel over the same field set; the view model's total is not
     * copied. A null view model yields null after the error is logged.
     */
    public UserEntity toUserEntity(NewFriendsViewModel viewModel) {
        UserEntity userEntity = null;
        try {
            userEntity = new UserEntity();
            userEntity.addition = viewModel.addition;
            userEntity.auth = viewModel.auth;
            userEntity.cube = viewModel.cube;
            userEntity.email = viewModel.email;
            userEntity.face = viewModel.face;
            userEntity.id = viewModel.id;
            userEntity.index = viewModel.index;
            userEntity.isFriend = viewModel.isFriend;
            userEntity.largeFace = viewModel.largeFace;
            userEntity.lastClientId = viewModel.lastClientId;
            userEntity.mCode = viewModel.mCode;
            userEntity.mobile = viewModel.mobile;
            userEntity.name = viewModel.name;
            userEntity.nickname = viewModel.nickname;
            userEntity.password = viewModel.password;
            userEntity.profile = viewModel.profile;
            userEntity.qrCode = viewModel.qrCode;
            userEntity.sex = viewModel.sex;
            userEntity.smallFace = viewModel.smallFace;
            userEntity.state = viewModel.state;
            userEntity.status = viewModel.status;
            userEntity.token = viewModel.token;
            userEntity.type = viewModel.type;
            userEntity.updateTimestamp = viewModel.updateTimestamp;
        } catch (Exception e) {
            Logger.error("构建userEntity出错");
            e.printStackTrace();
            userEntity = null;
        }
        return userEntity;
    }

    /**
     * Same field copy as toNewFriendsDetail plus total, which queryNewFriends fills with the batch
     * total so every row holds the same count. Returns null, after logging, when userEntity is
     * null or any assignment throws.
     */
    public NewFriendsViewModel toNewFriendsViewModel(UserEntity userEntity, int total) {
        NewFriendsViewModel viewModel = null;
        try {
            viewModel = new NewFriendsViewModel();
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
            viewModel.total = total;
        } catch (Exception e) {
            Logger.error("构建NewFriendsViewModel出错");
            e.printStackTrace();
            viewModel = null;
        }
        return viewModel;
    }

    /**
     * 处理好友申请
     */
    public Observable<ResultData> handleFriendApply(String applyId, String action) {
        // Forwards applyId and action unchanged to the same repository call that dealFriendApply
        // uses, so both methods return the same kind of stream for the same arguments.
        return UserRepository.getInstance().dealApply(applyId, action);
    }

    /**
     * 数据组装
     */
    public Observable<List<NewFriendsViewModel>> queryNewFriends() {
        return UserRepository.getInstance().queryAllNewFriends()
                .flatMap(new Func1<NewFriendsData, Observable<List<NewFriendsViewModel>>>() {
                    @Override
                    public Observable<List<NewFriendsViewModel>> call(final NewFriendsData data) {
                        // A null batch, null history or empty history completes with no item at
                        // all, not with an empty list, so subscribers waiting for a list get only
                        // completion.
                        if (data == null || data.history == null || data.history.isEmpty()) {
                            return Observable.empty();
                        }

                        // Each history entry becomes one view model stamped with data.total, and
                        // toList gathers them into a single emission; for example three entries
                        // with total 7 give one list of three models, each with total 7. A failed
                        // conversion puts null in the list.
                        return Observable.from(data.history)
                                .flatMap(new Func1<UserEntity, Observable<NewFriendsViewModel>>() {
                                    @Override
                                    public Observable<NewFriendsViewModel> call(UserEntity userEntity) {
                                        // getInstance returns this same singleton, so this is the
                                        // same call as invoking toNewFriendsViewModel directly.
                                        return Observable.just(NewFriendsManager.getInstance().toNewFriendsViewModel(userEntity, data.total));
                                    }
                                }).toList();
                    }
                });
    }
}
