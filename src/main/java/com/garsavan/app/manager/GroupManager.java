/*
 * Turns group data from the group and recent-message repositories into list and detail screen
 * models. getGroupList maps each stored group into a list row. getGroupDetail combines a group,
 * its members and its recent-chat entry into one detail model via toGroupDetail, which also reads
 * the do-not-disturb setting. Empty or missing data ends a stream without emitting rather than
 * with an error or a null. One lazily created instance is shared through getInstance.
 */
package com.garsavan.app.manager;

import com.garsavan.app.data.model.remotemodel.GroupEntity;
import com.garsavan.app.data.model.remotemodel.GroupMemberEntity;
import com.garsavan.app.data.model.remotemodel.MessageRecentEntity;
import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.data.model.viewmodel.GroupDetailViewModel;
import com.garsavan.app.data.model.viewmodel.GroupListViewModel;
import com.garsavan.app.data.repository.GroupRepository;
import com.garsavan.app.data.repository.MessageRecentRepository;
import com.garsavan.app.session.AppSettings;
import com.garsavan.app.session.NotificationHelper;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func3;

public class GroupManager {

    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private static volatile GroupManager instance = null;

    public static GroupManager getInstance() {
        if (instance == null) {
            synchronized (GroupManager.class) {
                if (instance == null) {
                    instance = new GroupManager();
                }
            }
        }

        return instance;
    }

    /**
     * 获取群组列表
     */
    public Observable<List<GroupListViewModel>> getGroupList() {
        return GroupRepository.getInstance().queryGroupList().flatMap(new Func1<List<GroupEntity>, Observable<List<GroupListViewModel>>>() {
            @Override
            public Observable<List<GroupListViewModel>> call(List<GroupEntity> groupEntities) {
                // A null or empty result returns Observable.empty(), so subscribers get completion
                // with no list at all, not an empty list.
                if (groupEntities != null && !groupEntities.isEmpty()) {
                    List<GroupListViewModel> groupListViewModels = new ArrayList<>();
                    for (GroupEntity groupEntity : groupEntities) {
                        groupListViewModels.add(toGroupListViewModel(groupEntity));
                    }
                    return Observable.just(groupListViewModels);
                } else {
                    return Observable.empty();
                }
            }
        });
    }

    public Observable<GroupDetailViewModel> getGroupDetail(long groupId) {
        return GroupRepository.getInstance().queryGroupByGroupId(groupId)
                .flatMap(new Func1<GroupEntity, Observable<GroupDetailViewModel>>() {
                    @Override
                    public Observable<GroupDetailViewModel> call(GroupEntity groupEntity) {
                        // When no group is found, the stream completes without emitting.
                        if (groupEntity == null) {
                            return Observable.empty();
                        }

                        // zip pairs the group with the first member list and the first recent-chat
                        // entry, and emits once all three sources have emitted. If the member or
                        // recent-chat source completes without emitting, no detail model is
                        // produced.
                        return Observable.zip(Observable.just(groupEntity),
                                GroupRepository.getInstance().queryGroupMemberList(groupEntity.id),
                                MessageRecentRepository.getInstance().queryByCube(groupEntity.cube),
                                new Func3<GroupEntity, List<UserEntity>, MessageRecentEntity, GroupDetailViewModel>() {
                                    @Override
                                    public GroupDetailViewModel call(GroupEntity groupEntity, List<UserEntity> userEntities,
                                                                     MessageRecentEntity messageRecentEntity) {
                                        return toGroupDetail(groupEntity, userEntities, messageRecentEntity);
                                    }
                                });
                    }
                });
    }

    /**
     * 判断id是否相等
     */
    public boolean isSameId(long id1, long id2) {
        return id1 == id2;
    }

    /**
     * 获取群组的成员
     */
    public Observable<List<UserEntity>> getGroupMembers(long groupId) {
        return GroupRepository.getInstance().queryGroupMemberList(groupId);
    }

    /**
     * 转换成群聊详情界面模型
     */
    public GroupDetailViewModel toGroupDetail(GroupEntity groupEntity, List<UserEntity> memberList,
                                              MessageRecentEntity messageRecentEntity) {
        // Unlike the other converters, a null group is rejected with an exception rather than
        // mapped to null.
        if (groupEntity == null) {
            throw new IllegalArgumentException("GroupEntity can't be null");
        }

        GroupDetailViewModel groupDetailViewModel = new GroupDetailViewModel();
        groupDetailViewModel.groupId = groupEntity.id;
        groupDetailViewModel.groupCube = groupEntity.cube;
        groupDetailViewModel.founderId = groupEntity.founderId;
        groupDetailViewModel.groupName = groupEntity.name;
        groupDetailViewModel.memberList = memberList;
        groupDetailViewModel.face = groupEntity.face;
        groupDetailViewModel.qrCode = groupEntity.qrCode;
        groupDetailViewModel.myAlias = groupEntity.myAlias;
        // Only the first notice is shown, and a null or empty notice list leaves notice null.
        groupDetailViewModel.notice = groupEntity.notices != null && !groupEntity.notices.isEmpty() ?
                groupEntity.notices.get(0) : null;
        groupDetailViewModel.timestamp = groupEntity.timestamp;
        groupDetailViewModel.updateTimestamp = groupEntity.updateTimestamp;
        // Do-not-disturb is looked up in app settings by the notification id derived from the
        // group's cube.
        groupDetailViewModel.isNoDisturb = AppSettings.isChatNoDisturb(NotificationHelper.getInstance().getNotificationId(groupEntity.cube));
        // No recent-chat entry means the group is not pinned.
        groupDetailViewModel.isStick = messageRecentEntity != null && messageRecentEntity.isTop;

        return groupDetailViewModel;
    }

    /**
     * 转换成群组列表界面模型
     */
    public GroupListViewModel toGroupListViewModel(GroupEntity groupEntity) {
        // A null group gives a null row; otherwise the row simply wraps the entity.
        GroupListViewModel groupListViewModel = null;
        if (groupEntity != null) {
            groupListViewModel = new GroupListViewModel();
            groupListViewModel.groupEntity = groupEntity;
        }

        return groupListViewModel;
    }

    /**
     * 从群成员中提取群成员的ID
     */
    public List<Long> extractMemberIds(List<GroupMemberEntity> groupMembers) {
        // Returns null, not an empty list, for null or empty input. For example, two members with
        // ids 5 and 9 give [5, 9] in member order.
        List<Long> memberIds = null;

        if (groupMembers != null && !groupMembers.isEmpty()) {
            memberIds = new ArrayList<>();
            for (GroupMemberEntity groupMemberEntity : groupMembers) {
                memberIds.add(groupMemberEntity.id);
            }
        }

        return memberIds;
    }
}
