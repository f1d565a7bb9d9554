/*
 * Serves group data from a local table and a remote API, preferring local rows. The query methods
 * concat a local Observable with a remote one and keep the first usable item. The remote call is
 * made only when the local side yields nothing usable, and its results are written back through
 * addToDB. Member, name, alias and notice changes call the API and then re-fetch the whole group
 * with syncGroupOne, which also stores it, so callers receive the refreshed group rather than the
 * change response. queryGroupMemberList chains a group lookup into per-member lookups through
 * UserRepository.
 */
package com.garsavan.app.data.repository;

import android.text.TextUtils;

import com.garsavan.app.data.database.DatabaseFactory;
import com.garsavan.app.data.database.dao.GroupDao;
import com.garsavan.app.data.model.databasemodel.TbGroup;
import com.garsavan.app.data.model.mapper.GroupEntityMapper;
import com.garsavan.app.data.model.remotemodel.GroupAddMemberData;
import com.garsavan.app.data.model.remotemodel.GroupDeleteData;
import com.garsavan.app.data.model.remotemodel.GroupDeleteMemberData;
import com.garsavan.app.data.model.remotemodel.GroupEntity;
import com.garsavan.app.data.model.remotemodel.GroupListData;
import com.garsavan.app.data.model.remotemodel.GroupMemberEntity;
import com.garsavan.app.data.model.remotemodel.GroupNoticeData;
import com.garsavan.app.data.model.remotemodel.GroupNoticeEntity;
import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.data.network.ApiFactory;

import java.util.List;

import org.json.JSONArray;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class GroupRepository {
    private ApiFactory mApiFactory = new ApiFactory();
    private DatabaseFactory mDatabaseFactory = new DatabaseFactory();

    private GroupEntityMapper mModelMapper = new GroupEntityMapper();

    /**
     * Volatile so that double-checked locking in getInstance is correct across threads.
     */
    private static volatile GroupRepository mInstance;

    private GroupRepository() {
    }

    /**
     * The outer check avoids the lock once created; the inner check prevents a second instance
     * when two threads race past the first check.
     */
    public static GroupRepository getInstance() {
        if (mInstance == null) {
            synchronized (GroupRepository.class) {
                if (mInstance == null) {
                    mInstance = new GroupRepository();
                }
            }
        }
        return mInstance;
    }

    private GroupDao getDao() {
        return mDatabaseFactory.createGroupDao();
    }

    /**
     * Converts with GroupEntityMapper and adds; every remote fetch in this class stores its result
     * through this method or its list overload.
     */
    public void addToDB(GroupEntity groupEntity) {
        TbGroup tbGroup = mModelMapper.convertTo(groupEntity);
        getDao().add(tbGroup);
    }

    public void addToDB(List<GroupEntity> groupEntities) {
        List<TbGroup> tbGroupList = mModelMapper.convertTo(groupEntities);
        getDao().add(tbGroupList);
    }

    /**
     * Uses the DAO's update rather than add, for callers holding an entity whose row already
     * exists.
     */
    public void updateFromDB(GroupEntity groupEntity) {
        TbGroup tbGroup = mModelMapper.convertTo(groupEntity);
        getDao().update(tbGroup);
    }

    /**
     * Groups can be removed by numeric id or by cube, matching the two lookup keys used elsewhere.
     */
    public void deleteFromDB(long groupId) {
        getDao().deleteByGroupId(groupId);
    }

    public void deleteFromDB(String groupCube) {
        getDao().deleteByGroupCube(groupCube);
    }

    public Observable<List<GroupEntity>> queryGroupList() {
        // An empty table is mapped to null, so takeFirst below treats it like a missing result and
        // falls through to the server.
        Observable<List<GroupEntity>> fromlocal = getDao().queryAll().map(new Func1<List<TbGroup>, List<GroupEntity>>() {
            @Override
            public List<GroupEntity> call(List<TbGroup> tbGroupList) {
                return tbGroupList != null && !tbGroupList.isEmpty() ? mModelMapper.convertFrom(tbGroupList) : null;
            }
        });
        Observable<List<GroupEntity>> fromRemote = mApiFactory.queryGroupList().map(new Func1<GroupListData, List<GroupEntity>>() {
            @Override
            public List<GroupEntity> call(GroupListData groupListData) {
                // An absent list becomes null; the server list object itself is passed on.
                return groupListData.groups == null ? null : groupListData.groups;
            }
        }).doOnNext(new Action1<List<GroupEntity>>() {
            @Override
            public void call(List<GroupEntity> groupEntities) {
                // Only non-empty lists are stored.
                if (groupEntities != null && !groupEntities.isEmpty()) {
                    addToDB(groupEntities);
                }
            }
        });

        // concat subscribes to the remote source only after the local one completes, and takeFirst
        // stops at the first non-empty list. For example, with an empty table, local emits null,
        // it is filtered out, and a remote list of 3 groups is emitted and stored. If both yield
        // nothing, defaultIfEmpty emits null instead of completing silently.
        return Observable.concat(fromlocal, fromRemote).takeFirst(new Func1<List<GroupEntity>, Boolean>() {
            @Override
            public Boolean call(List<GroupEntity> groupEntities) {
                return groupEntities != null && !groupEntities.isEmpty();
            }
        }).defaultIfEmpty(null);
    }

    /**
     * 查询群
     *
     * @param groupId 群Id
     */
    public Observable<GroupEntity> queryGroupByGroupId(final long groupId) {
        Observable<GroupEntity> fromLocal = getDao().queryByGroupId(groupId)
                .map(new Func1<TbGroup, GroupEntity>() {
                    @Override
                    public GroupEntity call(TbGroup tbGroup) {
                        // A missing row becomes null so that takeFirst falls through to the
                        // server.
                        return tbGroup == null ? null : mModelMapper.convertFrom(tbGroup);
                    }
                });
        Observable<GroupEntity> fromRemote = mApiFactory.queryGroupDetail(groupId)
                .doOnNext(new Action1<GroupEntity>() {
                    @Override
                    public void call(GroupEntity groupEntity) {
                        if (groupEntity != null) {
                            addToDB(groupEntity);
                        }
                    }
                });
        // Unlike queryGroupList there is no defaultIfEmpty, so when neither source finds the group
        // the Observable completes without emitting.
        return Observable.concat(fromLocal, fromRemote).takeFirst(new Func1<GroupEntity, Boolean>() {
            @Override
            public Boolean call(GroupEntity groupEntity) {
                return groupEntity != null;
            }
        });
    }

    public Observable<GroupEntity> queryGroupByGroupCube(final String groupCube) {
        // Same local-then-remote flow as queryGroupByGroupId, keyed by cube instead of id.
        Observable<GroupEntity> fromLocal = getDao().queryByGroupCube(groupCube).map(new Func1<TbGroup, GroupEntity>() {
            @Override
            public GroupEntity call(TbGroup tbGroup) {
                return tbGroup == null ? null : mModelMapper.convertFrom(tbGroup);
            }
        });
        Observable<GroupEntity> fromRemote = mApiFactory.queryGroupDetail(groupCube).doOnNext(new Action1<GroupEntity>() {
            @Override
            public void call(GroupEntity groupEntity) {
                if (groupEntity != null) {
                    addToDB(groupEntity);
                }
            }
        });

        return Observable.concat(fromLocal, fromRemote).takeFirst(new Func1<GroupEntity, Boolean>() {
            @Override
            public Boolean call(GroupEntity groupEntity) {
                return groupEntity != null;
            }
        });
    }

    /**
     * 查询群成员
     */
    public Observable<List<UserEntity>> queryGroupMemberList(long groupId) {
        // Resolves the group (local first), takes its member list, then looks up each member as a
        // user. The group alias replaces the user's name where one is set.
        return queryGroupByGroupId(groupId)
                .map(new Func1<GroupEntity, List<GroupMemberEntity>>() {
                    @Override
                    public List<GroupMemberEntity> call(GroupEntity groupEntity) {
                        // A null group yields a null member list, which the next step treats as
                        // empty.
                        return groupEntity == null ? null : groupEntity.members;
                    }
                })
                .flatMap(new Func1<List<GroupMemberEntity>, Observable<List<UserEntity>>>() {
                    @Override
                    public Observable<List<UserEntity>> call(List<GroupMemberEntity> groupMemberList) {
                        if (groupMemberList == null || groupMemberList.isEmpty()) {
                            // With no members the result completes without emitting, so
                            // subscribers get no list rather than an empty one.
                            return Observable.empty();
                        }
                        // flatMap merges the per-member lookups as they emit, so the list built by
                        // toList follows emission order, not necessarily member order. A member
                        // whose lookup emits nothing is left out.
                        return Observable.from(groupMemberList)
                                .flatMap(new Func1<GroupMemberEntity, Observable<UserEntity>>() {
                                    @Override
                                    public Observable<UserEntity> call(final GroupMemberEntity groupMemberEntity) {
                                        if (groupMemberEntity == null) {
                                            return Observable.empty();
                                        }
                                        Observable<UserEntity> listObservable = UserRepository.getInstance()
                                                .queryByUserId(groupMemberEntity.id)
                                                .map(new Func1<UserEntity, UserEntity>() {
                                                    @Override
                                                    public UserEntity call(UserEntity userEntity) {
                                                        //用群内别名作为用户名称
                                                        if (!TextUtils.isEmpty(groupMemberEntity.alias)) {
                                                            // The name is set on the emitted UserEntity object
                                                            // itself.
                                                            userEntity.name = groupMemberEntity.alias;
                                                        }
                                                        return userEntity;
                                                    }
                                                });
                                        return listObservable;
                                    }
                                })
                                .toList();
                    }
                });
    }

    /**
     * 查询群公告
     */
    public Observable<List<GroupNoticeEntity>> queryGroupNotice(final long groupId) {
        return mApiFactory.queryGroupNotice(groupId)
                .map(new Func1<GroupNoticeData, List<GroupNoticeEntity>>() {
                    @Override
                    public List<GroupNoticeEntity> call(GroupNoticeData groupNoticeData) {
                        // A null response yields a null list.
                        return groupNoticeData == null ? null : groupNoticeData.notices;
                    }
                });
    }

    /**
     * 创建群
     *
     * @param members  成员
     * @return Observable<GroupEntity>
     */
    public Observable<GroupEntity> createGroup(List<Long> members, String joinMode) {
        // The member ids are sent as a JSON array built from the list, and the created group is
        // stored locally.
        return mApiFactory.createGroup(new JSONArray(members), joinMode)
                .doOnNext(new Action1<GroupEntity>() {
                    @Override
                    public void call(GroupEntity groupEntity) {
                        if (groupEntity != null) {
                            addToDB(groupEntity);
                        }
                    }
                });
    }

    /**
     * 删除群
     *
     * @param groupId 群Id
     */
    public Observable<GroupDeleteData> deleteByGroupId(final long groupId) {
        // The local row is removed only after the server call emits; on error it stays.
        return mApiFactory.deleteGroup(groupId).doOnNext(new Action1<GroupDeleteData>() {
            @Override
            public void call(GroupDeleteData groupDeleteData) {
                deleteFromDB(groupId);
            }
        });
    }

    /**
     * 群添加成员
     *
     * @param groupId 群Id
     * @param members 群成员
     */
    public Observable<GroupEntity> addGroupMember(final long groupId, List<Long> members) {
        // The add response is used only as a signal. The emitted group comes from syncGroupOne,
        // which also refreshes the local row, and a null response completes the chain without
        // emitting.
        return mApiFactory.addGroupMembers(groupId, new JSONArray(members))
                .flatMap(new Func1<GroupAddMemberData, Observable<GroupEntity>>() {
                    @Override
                    public Observable<GroupEntity> call(GroupAddMemberData groupAddMemberData) {
                        if (groupAddMemberData == null) {
                            return Observable.empty();
                        }
                        return syncGroupOne(groupId);
                    }
                });
    }

    /**
     * 群删除成员
     *
     * @param groupId 群Id
     * @param members 群成员
     */
    public Observable<GroupEntity> deleteGroupMember(final long groupId, List<Long> members) {
        // Same refresh-after-change pattern as addGroupMember.
        return mApiFactory.deleteGroupMembers(groupId, new JSONArray(members))
                .flatMap(new Func1<GroupDeleteMemberData, Observable<GroupEntity>>() {
                    @Override
                    public Observable<GroupEntity> call(GroupDeleteMemberData groupDeleteMemberData) {
                        if (groupDeleteMemberData == null) {
                            return Observable.empty();
                        }
                        return syncGroupOne(groupId);
                    }
                });
    }

    /**
     * 更新群名称
     *
     * @param groupId 群Id
     * @param name    群名称
     */
    public Observable<GroupEntity> updateGroupName(final long groupId, String name) {
        // The returned entity is only checked for null; the group is reloaded from the server so
        // that the stored row matches it.
        return mApiFactory.updateGroupName(groupId, name)
                .flatMap(new Func1<GroupEntity, Observable<GroupEntity>>() {
                    @Override
                    public Observable<GroupEntity> call(GroupEntity groupEntity) {
                        if (groupEntity == null) {
                            return Observable.empty();
                        }
                        return syncGroupOne(groupId);
                    }
                });
    }

    /**
     * 更新群内名称(群内别名)
     *
     * @param groupId 群Id
     * @param myName  自己的昵称
     */
    public Observable<GroupEntity> updateGroupMyName(final long groupId, String myName) {
        // Same reload pattern as updateGroupName, after changing the caller's alias in the group.
        return mApiFactory.updateGroupMyName(groupId, myName)
                .flatMap(new Func1<GroupEntity, Observable<GroupEntity>>() {
                    @Override
                    public Observable<GroupEntity> call(GroupEntity groupEntity) {
                        if (groupEntity == null) {
                            return Observable.empty();
                        }
                        return syncGroupOne(groupId);
                    }
                });
    }

    /**
     * 更新群公告
     *
     * @param groupId 群Id
     * @param noticeId 公告Id
     * @param content 公告内容
     */
    public Observable<GroupEntity> updateGroupNotice(final long groupId, long noticeId, String content) {
        // The notice response only gates the reload; the emitted value is the refreshed group, not
        // the notice.
        return mApiFactory.updateGroupNotices(groupId, noticeId, content)
                .flatMap(new Func1<GroupNoticeData, Observable<GroupEntity>>() {
                    @Override
                    public Observable<GroupEntity> call(GroupNoticeData groupNoticeData) {
                        if (groupNoticeData == null) {
                            return Observable.empty();
                        }
                        return syncGroupOne(groupId);
                    }
                });
    }

    /**
     * 同步群
     */
    public Observable<GroupEntity> syncGroupOne(final long groupId) {
        // Always asks the server, with no local read, and stores a non-null result. Every group
        // change method above ends here.
        return mApiFactory.queryGroupDetail(groupId).doOnNext(new Action1<GroupEntity>() {
            @Override
            public void call(GroupEntity groupEntity) {
                if (groupEntity != null) {
                    addToDB(groupEntity);
                }
            }
        });
    }

    /**
     * 同步群
     */
    public Observable<GroupEntity> syncGroupOne(String groupCube) {
        // Cube-keyed counterpart of syncGroupOne(long).
        return mApiFactory.queryGroupDetail(groupCube).doOnNext(new Action1<GroupEntity>() {
            @Override
            public void call(GroupEntity groupEntity) {
                if (groupEntity != null) {
                    addToDB(groupEntity);
                }
            }
        });
    }

    /**
     * Same fetch and store as the remote half of queryGroupList, but without the local read. It
     * emits null when the response has no list.
     */
    public Observable<List<GroupEntity>> syncGroupAll() {
        return mApiFactory.queryGroupList().map(new Func1<GroupListData, List<GroupEntity>>() {
            @Override
            public List<GroupEntity> call(GroupListData groupListData) {
                return groupListData.groups == null ? null : groupListData.groups;
            }
        }).doOnNext(new Action1<List<GroupEntity>>() {
            @Override
            public void call(List<GroupEntity> groupEntities) {
                if (groupEntities != null && !groupEntities.isEmpty()) {
                    addToDB(groupEntities);
                }
            }
        });
    }
}
