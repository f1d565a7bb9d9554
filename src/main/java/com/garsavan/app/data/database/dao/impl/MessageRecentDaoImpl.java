package com.garsavan.app.data.database.dao.impl;

import android.content.Context;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.DatabaseConnection;
import com.garsavan.app.data.database.dao.BaseDao;
import com.garsavan.app.data.database.dao.MessageRecentDao;
import com.garsavan.app.data.model.databasemodel.TbMessageRecent;

import java.sql.SQLException;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * Stores one recent-conversation row per cube value; writes are transactional and roll back and
 * log SQL errors, so callers get no failure signal.
 */
public class MessageRecentDaoImpl extends BaseDao<TbMessageRecent, Long> implements MessageRecentDao {

    public MessageRecentDaoImpl(Context context) {
        super(context, TbMessageRecent.class);
    }

    @Override
    public Observable<List<TbMessageRecent>> queryAll() {
        // The query runs on the io scheduler, never on the subscribing thread.
        return Observable.create(new Observable.OnSubscribe<List<TbMessageRecent>>() {
            @Override
            public void call(Subscriber<? super List<TbMessageRecent>> subscriber) {
                try {
                    //按照时间升序，再按照置顶降序
                    QueryBuilder<TbMessageRecent, Long> qb = mDao.queryBuilder();
                    // The primary key is time ascending, so is_top only decides order between rows
                    // with the same time.
                    qb.orderBy("time", true).orderBy("is_top", false);
                    subscriber.onNext(qb.query());
                    subscriber.onCompleted();
                } catch (SQLException e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public Observable<TbMessageRecent> queryByCube(final String cube) {
        return Observable.create(new Observable.OnSubscribe<TbMessageRecent>() {
            @Override
            public void call(Subscriber<? super TbMessageRecent> subscriber) {
                try {
                    QueryBuilder<TbMessageRecent, Long> qb = mDao.queryBuilder();
                    qb.where().eq("cube", cube);
                    // Emits null when no row has this cube, so subscribers must handle a null
                    // item.
                    subscriber.onNext(qb.queryForFirst());
                    subscriber.onCompleted();
                } catch (SQLException e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public synchronized void add(TbMessageRecent recent) {
        DatabaseConnection connection = null;
        try {
            connection = mDao.startThreadConnection();
            //开启事务
            mDao.setAutoCommit(connection, false);
            //避免插入重复的数据
            QueryBuilder<TbMessageRecent, Long> qb = mDao.queryBuilder();
            // The cube lookup makes this an upsert: the shown write paths keep at most one row per
            // cube.
            qb.where().eq("cube", recent.getCube());
            PreparedQuery<TbMessageRecent> pq = qb.prepare();
            TbMessageRecent tbMessageRecent = mDao.queryForFirst(pq);
            //已存在时更新，不存在时新建
            if (tbMessageRecent != null) {
                // The existing id is copied into the caller's object so update() targets that row
                // instead of inserting a duplicate.
                recent.setId(tbMessageRecent.getId());
                mDao.update(recent);
            } else {
                mDao.create(recent);
            }
            //提交事务
            mDao.commit(connection);

        } catch (SQLException e) {
            e.printStackTrace();
            try {
                mDao.rollBack(connection);
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
        } finally {
            try {
                mDao.endThreadConnection(connection);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public synchronized void update(TbMessageRecent recent) {
        DatabaseConnection connection = null;
        try {
            connection = mDao.startThreadConnection();
            //开启事务
            mDao.setAutoCommit(connection, false);
            //避免插入重复的数据
            QueryBuilder<TbMessageRecent, Long> qb = mDao.queryBuilder();
            qb.where().eq("cube", recent.getCube());
            PreparedQuery<TbMessageRecent> pq = qb.prepare();
            TbMessageRecent tbMessageRecent = mDao.queryForFirst(pq);
            //已存在时更新，不存在时新建
            if (tbMessageRecent != null) {
                // Reuses the stored id, so the whole stored row is replaced by the fields of
                // recent.
                recent.setId(tbMessageRecent.getId());
                mDao.update(recent);
            } else {
                mDao.create(recent);
            }
            //提交事务
            mDao.commit(connection);

        } catch (SQLException e) {
            e.printStackTrace();
            try {
                mDao.rollBack(connection);
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
        } finally {
            try {
                mDao.endThreadConnection(connection);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public synchronized void deleteByCube(String cube) {
        DatabaseConnection connection = null;
        try {
            connection = mDao.startThreadConnection();
            //开启事务
            mDao.setAutoCommit(connection, false);
            DeleteBuilder<TbMessageRecent, Long> db = mDao.deleteBuilder();
            // Deletes every row with this cube; no match is not an error.
            db.where().eq("cube", cube);
            db.delete();
            mDao.commit(connection);
        } catch (SQLException e) {
            e.printStackTrace();
            try {
                mDao.rollBack(connection);
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
        } finally {
            try {
                mDao.endThreadConnection(connection);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public synchronized void deleteAll() {
        DatabaseConnection connection = null;
        try {
            connection = mDao.startThreadConnection();
            //开启事务
            mDao.setAutoCommit(connection, false);
            // Without a where clause the delete removes every row in the table.
            mDao.deleteBuilder().delete();
            mDao.commit(connection);
        } catch (SQLException e) {
            e.printStackTrace();
            try {
                mDao.rollBack(connection);
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
        } finally {
            try {
                mDao.endThreadConnection(connection);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void updateIsTop(String cube, boolean isTop) {
        DatabaseConnection connection = null;
        try {
            connection = mDao.startThreadConnection();

            //开启事务
            mDao.setAutoCommit(connection, false);

            UpdateBuilder<TbMessageRecent, Long> ub = mDao.updateBuilder();
            ub.updateColumnValue("is_top", isTop);
            // Only changes existing rows; if no row has this cube, nothing is created, unlike add
            // and update.
            ub.where().eq("cube", cube);
            ub.update();
            //提交事务
            mDao.commit(connection);
        } catch (SQLException e) {
            e.printStackTrace();
            try {
                mDao.rollBack(connection);
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
        } finally {
            try {
                mDao.endThreadConnection(connection);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public synchronized void updateContent(String cube, String message) {
        DatabaseConnection connection = null;
        try {
            connection = mDao.startThreadConnection();

            //开启事务
            mDao.setAutoCommit(connection, false);
            UpdateBuilder<TbMessageRecent, Long> ub = mDao.updateBuilder();
            // Overwrites content only; the other columns of the row stay as stored.
            ub.updateColumnValue("content", message);
            ub.where().eq("cube", cube);
            ub.update();
            //提交事务
            mDao.commit(connection);
        } catch (SQLException e) {
            e.printStackTrace();
            try {
                mDao.rollBack(connection);
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
        } finally {
            try {
                mDao.endThreadConnection(connection);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 清除未读消息数量
     */
    @Override
    public void clearUnreadMessageNum(String cube) {
        DatabaseConnection connection = null;
        try {
            connection = mDao.startThreadConnection();

            //开启事务
            mDao.setAutoCommit(connection, false);

            UpdateBuilder<TbMessageRecent, Long> ub = mDao.updateBuilder();
            // Sets the unread count to zero for rows matching cube; no match leaves the table
            // unchanged.
            ub.updateColumnValue("unread_count", 0);
            ub.where().eq("cube", cube);
            ub.update();

            //提交事务
            mDao.commit(connection);
        } catch (SQLException e) {

            try {
                mDao.rollBack(connection);
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
        } finally {
            try {
                mDao.endThreadConnection(connection);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
}
