/*
 * Supplies the group list to the presenter by returning the Observable from the GroupManager
 * singleton's getGroupList.
 */
package com.garsavan.app.ui.chat.forward.fragment.group;

import com.garsavan.app.data.model.viewmodel.GroupListViewModel;
import com.garsavan.app.manager.GroupManager;

import java.util.List;

import rx.Observable;

public class GroupModel implements GroupContract.Model {

    @Override
    public Observable<List<GroupListViewModel>> queryGroupList() {
        return GroupManager.getInstance().getGroupList();
    }
}
