/*
 * Supplies contacts and group creation for the create-group screen by delegating to the
 * UserRepository and GroupRepository singletons.
 */
package com.garsavan.app.ui.chat.group.create;

import com.garsavan.app.data.model.remotemodel.GroupEntity;
import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.data.repository.GroupRepository;
import com.garsavan.app.data.repository.UserRepository;

import java.util.List;

import rx.Observable;

public class GroupCreateModel implements GroupCreateContract.Model {

    @Override
    public Observable<List<UserEntity>> queryContactsList() {
        // Contacts come from the user repository, not the group repository.
        return UserRepository.getInstance().queryContactsList();
    }

    @Override
    public Observable<GroupEntity> createGroup(List<Long> userIdList, String name) {
        // Ids and name are passed through unchanged.
        return GroupRepository.getInstance().createGroup(userIdList, name);
    }
}
