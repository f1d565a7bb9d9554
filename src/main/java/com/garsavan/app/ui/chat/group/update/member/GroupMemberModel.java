/*
 * Implements the model side by forwarding each call unchanged to the UserRepository or
 * GroupRepository singleton. Each returned Observable therefore comes straight from the repository
 * layer, and the presenter applies threading afterwards.
 */
package com.garsavan.app.ui.chat.group.update.member;

import com.garsavan.app.data.model.remotemodel.GroupEntity;
import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.data.repository.GroupRepository;
import com.garsavan.app.data.repository.UserRepository;

import java.util.List;

import rx.Observable;

public class GroupMemberModel implements GroupMemberContract.Model {

    @Override
    public Observable<List<UserEntity>> queryContactsList() {
        // Contacts come from the user repository, while member changes below go through the group
        // repository.
        return UserRepository.getInstance().queryContactsList();
    }

    @Override
    public Observable<GroupEntity> addGroupMember(long groupId, List<Long> memberList) {
        return GroupRepository.getInstance().addGroupMember(groupId, memberList);
    }

    @Override
    public Observable<GroupEntity> deleteGroupMember(long groupId, List<Long> memberList) {
        return GroupRepository.getInstance().deleteGroupMember(groupId, memberList);
    }
}
