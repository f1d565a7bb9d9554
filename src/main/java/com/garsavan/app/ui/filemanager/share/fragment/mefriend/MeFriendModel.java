/*
 * Delegates contact loading to the UserDataManager singleton and returns its Observable unchanged
 * for the presenter to schedule and subscribe to.
 */
package com.garsavan.app.ui.filemanager.share.fragment.mefriend;

import com.garsavan.app.data.model.viewmodel.ContactsListViewModel;
import com.garsavan.app.manager.UserDataManager;

import java.util.List;

import rx.Observable;

/**
 * 选择分享的好友列表
 */

public class MeFriendModel implements MeFriendContract.Model {

    @Override
    public Observable<List<ContactsListViewModel>> queryContactsList() {
        return UserDataManager.getInstance().getContactsList();
    }
}
