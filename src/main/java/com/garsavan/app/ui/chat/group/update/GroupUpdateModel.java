/*
 * Passes both updates to the group repository singleton unchanged and returns its observable of
 * the updated group.
 */
package com.garsavan.app.ui.chat.group.update;

import com.garsavan.app.data.model.remotemodel.GroupEntity;
import com.garsavan.app.data.repository.GroupRepository;

import rx.Observable;

public class GroupUpdateModel implements GroupUpdateContract.Model {

    @Override
    public Observable<GroupEntity> updateGroupMyAlias(long groupId, String myAlias) {
        // The alias goes to the repository method named updateGroupMyName, with both arguments
        // passed through as they are.
        return GroupRepository.getInstance().updateGroupMyName(groupId, myAlias);
    }

    @Override
    public Observable<GroupEntity> updateGroupName(long groupId, String groupName) {
        return GroupRepository.getInstance().updateGroupName(groupId, groupName);
    }

}
