/*
 * Passes each group detail action straight to a singleton: group details come from GroupManager,
 * deletion from GroupRepository, and message and pin state from the two message repositories.
 */
package com.garsavan.app.ui.chat.group.detail;

import com.garsavan.app.data.model.remotemodel.GroupDeleteData;
import com.garsavan.app.data.model.viewmodel.GroupDetailViewModel;
import com.garsavan.app.data.repository.GroupRepository;
import com.garsavan.app.data.repository.MessageRecentRepository;
import com.garsavan.app.data.repository.MessageRepository;
import com.garsavan.app.manager.GroupManager;

import rx.Observable;

public class GroupDetailModel implements GroupDetailContract.Model {

    @Override
    public Observable<GroupDetailViewModel> queryGroupDetail(long groupId) {
        return GroupManager.getInstance().getGroupDetail(groupId);
    }

    @Override
    public Observable<GroupDeleteData> deleteGroup(long groupId){
        return GroupRepository.getInstance().deleteByGroupId(groupId);
    }

    @Override
    public void clearGroupMessage(String groupCube) {
        // Removes the group's messages first, then replaces the recent-conversation content for
        // the same groupCube with an empty string, so one call updates both stores.
        MessageRepository.getInstance().deleteByGroupCube(groupCube);

        MessageRecentRepository.getInstance().updateContent(groupCube,"");
    }

    @Override
    public void updateIsTop(String groupCube,boolean isStick){
        MessageRecentRepository.getInstance().updateIsTop(groupCube,isStick);
    }

}
