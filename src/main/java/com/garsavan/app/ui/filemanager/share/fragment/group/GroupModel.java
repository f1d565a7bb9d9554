/*
 * Delegates group loading to the GroupManager singleton and returns its Observable unchanged for
 * the presenter to schedule and subscribe to.
 */
package com.garsavan.app.ui.filemanager.share.fragment.group;

import com.garsavan.app.data.model.viewmodel.GroupListViewModel;
import com.garsavan.app.manager.GroupManager;

import java.util.List;

import rx.Observable;

/**
 * 选择分享的群列表
 */

public class GroupModel implements GroupContract.Model {

    @Override
    public Observable<List<GroupListViewModel>> queryGroupList() {
        return GroupManager.getInstance().getGroupList();
    }
}
