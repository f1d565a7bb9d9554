/*
 * Supplies the mention picker's group member list straight from the GroupRepository singleton.
 */
package com.garsavan.app.ui.chat.group.at;

import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.data.repository.GroupRepository;

import java.util.List;

import rx.Observable;

public class AtModel implements AtContract.Model {

    @Override
    public Observable<List<UserEntity>> queryGroupMemberList(long groupId) {
        return GroupRepository.getInstance().queryGroupMemberList(groupId);
    }
}
