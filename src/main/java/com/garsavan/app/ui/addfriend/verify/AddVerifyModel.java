/*
 * Turns the numeric user id into a String and forwards the friend request to the shared
 * UserDataManager instance, returning its Observable unchanged.
 */
package com.garsavan.app.ui.addfriend.verify;

import com.garsavan.app.data.model.remotemodel.ResultData;
import com.garsavan.app.manager.UserDataManager;

import rx.Observable;

public class AddVerifyModel implements AddVerifyContract.Model {
    @Override
    public Observable<ResultData> applyContacts(long user_id, String desc) {
        return UserDataManager.getInstance().applyContacts(String.valueOf(user_id), desc);
    }
}
