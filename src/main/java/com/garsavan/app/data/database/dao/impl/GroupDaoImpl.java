/*
 * Stores and reads group records through ORMLite. The upsert and delete methods are synchronized,
 * so writes through one instance run one at a time. Each of them opens a thread connection, turns
 * autocommit off, and then commits or rolls back before ending that connection. The upserts find
 * an existing row by group_id and reuse its primary key. The query methods return RxJava 1
 * Observables that run their query on the io scheduler, emit one item and then complete.
 */
package com.garsavan.app.data.database.dao.impl;

import android.content.Context;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.DatabaseConnection;
import com.garsavan.app.data.database.dao.BaseDao;
import com.garsavan.app.data.database.dao.GroupDao;
import com.garsavan.app.data.model.databasemodel.TbGroup;

import java.sql.SQLException;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * Description: 群 数据库
 */
public class GroupDaoImpl extends BaseDao<TbGroup, Long> implements GroupDao {

    /**
     * Binds the base DAO to TbGroup with Long keys. Every method below works through the inherited
     * mDao.
     */
    public GroupDaoImpl(Context context) {
        super(context, TbGroup.class);
    }

    /**
     * 当存在时会更新，不存在会插入
     *
     * @param tbGroup 群
     */
    @Override
    public synchronized void add(TbGroup tbGroup) {
        DatabaseConnection conn = null;
        try {
            // The thread connection with autocommit off makes the lookup and the write one
            // transaction. That transaction ends in the commit below, or in the rollback when an
            // SQLException is thrown.
            conn = mDao.startThreadConnection();
            mDao.setAutoCommit(conn, false);
            QueryBuilder<TbGroup, Long> qBuilder = mDao.queryBuilder();
            // The upsert key is group_id, not the primary key. The incoming object's own id is
            // ignored when matching.
            qBuilder.where().eq("group_id", tbGroup.getGroupId());
            PreparedQuery<TbGroup> preparedQuery = qBuilder.prepare();
            TbGroup queryTbGroup = mDao.queryForFirst(preparedQuery);
            if (queryTbGroup != null) {
                // Copying the primary key lets update, which matches by id, overwrite the stored
                // row. For example, if a row with id 7 holds group_id 1001, an incoming group 1001
                // takes id 7 and replaces that row instead of adding a duplicate.
                tbGroup.setId(queryTbGroup.getId());
                mDao.update(tbGroup);
            } else {
                mDao.create(tbGroup);
            }
            mDao.commit(conn);
        } catch (SQLException e) {
            // The exception is printed and not rethrown. The method returns normally, so callers
            // cannot tell whether the write happened.
            e.printStackTrace();
            try {
                mDao.rollBack(conn);
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
        } finally {
            try {
                // Runs on both the commit and the rollback paths, so the thread connection is
                // always released.
                mDao.endThreadConnection(conn);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 当存在时会更新，不存在会添加
     *
     * @param tbGroupList 群列表
     */
    @Override
    public synchronized void add(List<TbGroup> tbGroupList) {
        DatabaseConnection conn = null;
        try {
            conn = mDao.startThreadConnection();
            mDao.setAutoCommit(conn, false);
            // One builder serves the whole list. Each pass sets the group_id filter and prepares a
            // fresh query from it.
            QueryBuilder<TbGroup, Long> qBuilder = mDao.queryBuilder();
            // The whole list shares one transaction. An SQLException on the third item rolls back
            // the first two. An empty list skips the loop and commits nothing.
            for (TbGroup tbGroup : tbGroupList) {
                qBuilder.where().eq("group_id", tbGroup.getGroupId());
                PreparedQuery<TbGroup> preparedQuery = qBuilder.prepare();
                TbGroup queryTbGroup = mDao.queryForFirst(preparedQuery);
                if (queryTbGroup != null) {
                    tbGroup.setId(queryTbGroup.getId());
                    mDao.update(tbGroup);
                } else {
                    mDao.create(tbGroup);
                }
            }
            // The commit happens only once, after every item has been written.
            mDao.commit(conn);
        } catch (SQLException e) {
            e.printStackTrace();
            try {
                mDao.rollBack(conn);
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
        } finally {
            try {
                mDao.endThreadConnection(conn);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 删除指定cube的群
     *
     * @param groupCube 群cube
     */
    @Override
    public synchronized void deleteByGroupCube(String groupCube) {
        DatabaseConnection conn = null;
        try {
            conn = mDao.startThreadConnection();
            mDao.setAutoCommit(conn, false);
            DeleteBuilder<TbGroup, Long> deleteBuilder = mDao.deleteBuilder();
            // Deletes every row with this group_cube. When no row matches, nothing is deleted and
            // no error is raised.
            deleteBuilder.where().eq("group_cube", groupCube);
            deleteBuilder.delete();
            mDao.commit(conn);
        } catch (SQLException e) {
            e.printStackTrace();
            try {
                mDao.rollBack(conn);
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
        } finally {
            try {
                mDao.endThreadConnection(conn);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 删除指定群id的群
     *
     * @param groupId 群id
     */
    @Override
    public synchronized void deleteByGroupId(long groupId) {
        DatabaseConnection conn = null;
        try {
            conn = mDao.startThreadConnection();
            mDao.setAutoCommit(conn, false);
            DeleteBuilder<TbGroup, Long> deleteBuilder = mDao.deleteBuilder();
            // Deletes every row with this group_id, within its own transaction.
            deleteBuilder.where().eq("group_id", groupId);
            deleteBuilder.delete();
            mDao.commit(conn);
        } catch (SQLException e) {
            e.printStackTrace();
            try {
                mDao.rollBack(conn);
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
        } finally {
            try {
                mDao.endThreadConnection(conn);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 查询所有群
     */
    @Override
    public Observable<List<TbGroup>> queryAll() {
        // Observable.create defers the query until subscription. Each subscriber runs its own
        // query, and subscribeOn moves that work to the io scheduler.
        return Observable.create(new Observable.OnSubscribe<List<TbGroup>>() {
            @Override
            public void call(Subscriber<? super List<TbGroup>> subscriber) {
                try {
                    QueryBuilder queryBuilder = mDao.queryBuilder();
                    // True means ascending order, so the oldest groups come first.
                    queryBuilder.orderBy("create_timestamp", true);
                    List<TbGroup> list = queryBuilder.query();
                    // The whole result is emitted as a single list item. An empty table yields an
                    // empty list, not an error.
                    subscriber.onNext(list);
                    subscriber.onCompleted();
                } catch (SQLException e) {
                    // Subscribers receive only the error, with no item.
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * 查询指定cube的群
     *
     * @param groupCube 群cube
     */
    @Override
    public Observable<TbGroup> queryByGroupCube(String groupCube) {
        return Observable.create(new Observable.OnSubscribe<TbGroup>() {
            @Override
            public void call(Subscriber<? super TbGroup> subscriber) {
                try {
                    QueryBuilder qBuilder = mDao.queryBuilder();
                    qBuilder.where().eq("group_cube", groupCube);
                    // queryForFirst returns null when no row matches, and that null is emitted as
                    // the item. Subscribers must therefore handle a null group.
                    TbGroup group = (TbGroup) qBuilder.queryForFirst();
                    subscriber.onNext(group);
                    subscriber.onCompleted();
                } catch (SQLException e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * 查询指定id的群
     *
     * @param groupId 群id
     */
    @Override
    public Observable<TbGroup> queryByGroupId(long groupId) {
        return Observable.create(new Observable.OnSubscribe<TbGroup>() {
            @Override
            public void call(Subscriber<? super TbGroup> subscriber) {
                try {
                    QueryBuilder qBuilder = mDao.queryBuilder();
                    qBuilder.where().eq("group_id", groupId);
                    // Takes the first row with this group_id. When there is none, a null item is
                    // emitted.
                    TbGroup group = (TbGroup) qBuilder.queryForFirst();
                    subscriber.onNext(group);
                    subscriber.onCompleted();
                } catch (SQLException e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * 更新群，当存在时会更新，不存在会插入
     *
     * @param tbGroup 群
     */
    @Override
    public synchronized void update(TbGroup tbGroup) {
        DatabaseConnection conn = null;
        try {
            // Runs the same upsert as add(TbGroup), so updating a group that is not stored yet
            // inserts it.
            conn = mDao.startThreadConnection();
            mDao.setAutoCommit(conn, false);
            QueryBuilder<TbGroup, Long> qBuilder = mDao.queryBuilder();
            qBuilder.where().eq("group_id", tbGroup.getGroupId());
            PreparedQuery<TbGroup> preparedQuery = qBuilder.prepare();
            TbGroup queryTbGroup = mDao.queryForFirst(preparedQuery);
            if (queryTbGroup != null) {
                tbGroup.setId(queryTbGroup.getId());
                mDao.update(tbGroup);
            } else {
                mDao.create(tbGroup);
            }
            mDao.commit(conn);
        } catch (SQLException e) {
            e.printStackTrace();
            try {
                mDao.rollBack(conn);
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
        } finally {
            try {
                mDao.endThreadConnection(conn);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

}
