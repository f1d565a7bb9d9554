/*
 * Adapts the contract's model to the user and group repositories, returning their observables as
 * they are so that scheduling and subscription stay with the presenter.
 */
package com.garsavan.app.ui.chat.group.update.notice;

import com.garsavan.app.data.model.remotemodel.GroupEntity;
import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.data.repository.GroupRepository;
import com.garsavan.app.data.repository.UserRepository;

import rx.Observable;

public class GroupNoticeModel implements GroupNoticeContract.Model {

    @Override
    public Observable<UserEntity> queryPublisher(long userId) {
        return UserRepository.getInstance().queryByUserId(userId);
    }

    @Override
    public Observable<GroupEntity> updateGroupNotice(long groupId, long noticeId, String content) {
        return GroupRepository.getInstance().updateGroupNotice(groupId, noticeId, content);
    }
}
