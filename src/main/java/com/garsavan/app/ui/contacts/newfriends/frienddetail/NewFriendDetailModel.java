/*
 * Backs the contract's Model: detail lookup and apply handling go straight to the
 * NewFriendsManager singleton, while deletion goes through a new ApiFactory instance.
 */
package com.garsavan.app.ui.contacts.newfriends.frienddetail;

import com.garsavan.app.data.model.remotemodel.DeleteContactsData;
import com.garsavan.app.data.model.remotemodel.ResultData;
import com.garsavan.app.data.model.viewmodel.NewFriendsDetailViewModel;
import com.garsavan.app.data.network.ApiFactory;
import com.garsavan.app.manager.NewFriendsManager;

import org.json.JSONArray;

import rx.Observable;

public class NewFriendDetailModel implements NewFriendDetailContract.Model {
    @Override
    public Observable<NewFriendsDetailViewModel> queryUserDetail(String cube) {
        return  NewFriendsManager.getInstance().queryNewFriendsDetail(cube);
    }

    @Override
    public Observable<ResultData> dealApply(String index, String action) {
        return NewFriendsManager.getInstance().dealFriendApply(index, action);
    }

    @Override
    public Observable<DeleteContactsData> delMeFriends(long friendId) {

        // The delete call takes a JSON array of ids, so the single id is wrapped as a one-element
        // array, for example 42 becomes [42].
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(friendId);
        return new ApiFactory().deleteContacts(jsonArray);
    }
}
