/*
 * Implements the contract's model by forwarding both calls to NewFriendsManager and returning its
 * observables unchanged.
 */
package com.garsavan.app.ui.contacts.newfriends;

import com.garsavan.app.manager.NewFriendsManager;
import com.garsavan.app.data.model.remotemodel.ResultData;
import com.garsavan.app.data.model.viewmodel.NewFriendsViewModel;

import java.util.List;

import rx.Observable;

/**
 * Thin pass-through to the NewFriendsManager singleton; threading is applied by the presenter,
 * not here.
 */
public class NewFriendsModel implements NewFriendsContract.NewFriendsModel {

    @Override
    public Observable<ResultData> dealApply(String applyID, String status) {
        // No check is made here for null or empty applyID or status; the manager receives them
        // exactly as the presenter passed them.
        return NewFriendsManager.getInstance().handleFriendApply(applyID, status);
    }

    @Override
    public Observable<List<NewFriendsViewModel>> queryAllNewFriends() {
        return NewFriendsManager.getInstance().queryNewFriends();
    }

}
