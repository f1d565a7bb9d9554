/*
 * Implements the model by passing each query straight to the group and user repository singletons,
 * with no caching or transformation of its own.
 */
package com.garsavan.app.ui.chat.group.selectgroup;

import com.garsavan.app.data.model.remotemodel.GroupEntity;
import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.data.repository.GroupRepository;
import com.garsavan.app.data.repository.UserRepository;

import java.util.List;

import rx.Observable;

public class SelectGroupModel implements SelectGroupContract.Model {

    @Override
    public Observable<List<GroupEntity>> queryGroupList() {
        return GroupRepository.getInstance().queryGroupList();
    }

    @Override
    public Observable<List<UserEntity>> queryMemberList(List<Long> userIdList) {
        // The id list is passed on unchanged, because the activity has already removed duplicates
        // from it.
        return UserRepository.getInstance().queryUserList(userIdList);
    }

}
