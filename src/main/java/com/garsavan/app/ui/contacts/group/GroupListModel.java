/*
 * Supplies the group list as an Observable taken from the GroupManager singleton and does not
 * transform it.
 */
package com.garsavan.app.ui.contacts.group;

import com.garsavan.app.data.model.viewmodel.GroupListViewModel;
import com.garsavan.app.manager.GroupManager;

import java.util.List;

import rx.Observable;

public class GroupListModel implements GroupListContract.GroupListModel {

    @Override
    public Observable<List<GroupListViewModel>> queryGroupList() {
        return GroupManager.getInstance().getGroupList();
    }
}
