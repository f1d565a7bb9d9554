/*
 * Stores and reads TbUser rows through the ORMLite DAO inherited as mDao, matching rows by the
 * user_id column rather than by the primary key. Each write runs in a manual transaction on a
 * thread-bound connection: auto-commit is switched off, the work is done, then committed, with a
 * rollback on SQLException and the connection released in finally. Saving a user is an upsert: the
 * stored row's primary key is copied onto the incoming object so update rewrites that row, and
 * otherwise a new row is created. Reads are RxJava Observables that only query when subscribed, on
 * the io scheduler. Write failures are printed and swallowed, so callers get no error back.
 */
package com.garsavan.app.data.database.dao.impl;

import android.content.Context;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.DatabaseConnection;
import com.garsavan.app.data.database.dao.BaseDao;
import com.garsavan.app.data.database.dao.UserDao;
import com.garsavan.app.data.model.databasemodel.TbUser;

import java.sql.SQLException;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * Rows are keyed by a Long primary key, which is separate from the user_id column that every
 * lookup here filters on.
 */
public class UserDaoImpl extends BaseDao<TbUser, Long> implements UserDao {

    /**
     * The context and entity class go to BaseDao, which builds the mDao used by every method.
     */
    public UserDaoImpl(Context context) {
        super(context, TbUser.class);
    }

    /**
     * Upsert by user_id. Example: data has userId 42 and the stored row with id 7 has user_id 42,
     * so id 7 is set on data and update overwrites row 7 with data's values; with no match, create
     * inserts data as a new row. synchronized locks this instance, so add, deleteByUserId and
     * update on one DAO cannot interleave.
     */
    @Override
    public synchronized void add(TbUser data) {
        // Declared outside the try so that catch and finally can roll back and release the same
        // connection.
        DatabaseConnection conn = null;
        try {
            conn = mDao.startThreadConnection();
            // With auto-commit off, the lookup and the write form one transaction, so the commit
            // below applies both, or the rollback discards them.
            mDao.setAutoCommit(conn, false);

            //插入数据
            QueryBuilder<TbUser, Long> queryBuilder = mDao.queryBuilder();
            queryBuilder.where().eq("user_id", data.getUserId());

            PreparedQuery<TbUser> preparedQuery = queryBuilder.prepare();
            // queryForFirst gives null when no row has this user_id; if several rows match, only
            // the first is used.
            TbUser uniqueQuery = mDao.queryForFirst(preparedQuery);
            if (uniqueQuery != null) {
                // Copying the stored primary key is what lets update target the existing row
                // instead of leaving it unchanged.
                data.setId(uniqueQuery.getId());
                mDao.update(data);
            } else {
                mDao.create(data);
            }
            // Reached only when nothing above threw, so this is the only point at which the write
            // is kept.
            mDao.commit(conn);
        } catch (SQLException e) {
            e.printStackTrace();
            try {
                mDao.rollBack(conn);
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
        } finally {
            // Runs on success and on failure so the thread connection is always ended.
            try {
                mDao.endThreadConnection(conn);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same upsert as the single add, but every item shares one transaction. Example: for user ids
     * 1, 2 and 3 where only 2 is stored, 1 and 3 are created, 2 is updated and a single commit
     * keeps all three; an SQLException on any item rolls back the whole list.
     */
    @Override
    public synchronized void add(List<TbUser> tbUserList) {
        DatabaseConnection conn = null;
        try {
            conn = mDao.startThreadConnection();
            mDao.setAutoCommit(conn, false);

            //插入数据
            QueryBuilder<TbUser, Long> queryBuilder = mDao.queryBuilder();
            for (TbUser data : tbUserList) {
                queryBuilder.where().eq("user_id", data.getUserId());
                PreparedQuery<TbUser> preparedQuery = queryBuilder.prepare();
                TbUser uniqueQuery = mDao.queryForFirst(preparedQuery);
                if (uniqueQuery != null) {
                    data.setId(uniqueQuery.getId());
                    mDao.update(data);
                } else {
                    mDao.create(data);
                }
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

    /**
     * Deletes every row whose user_id equals userId; when no row matches, nothing is removed and
     * the empty transaction still commits.
     */
    @Override
    public synchronized void deleteByUserId(long userId) {
        DatabaseConnection conn = null;
        try {
            conn = mDao.startThreadConnection();
            mDao.setAutoCommit(conn, false);

            DeleteBuilder<TbUser, Long> deleteBuilder = mDao.deleteBuilder();
            deleteBuilder.where().eq("user_id", userId);
            // The count of deleted rows that delete() returns is ignored.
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
     * Unlike deleteByUserId, this method is not synchronized and does not take the instance lock.
     * A null or empty list skips the deletes, yet the transaction is still committed; otherwise
     * all deletes share one transaction and a failure rolls back all of them.
     */
    @Override
    public void deleteByUserIdList(List<Long> userId) {
        DatabaseConnection conn = null;
        try {
            conn = mDao.startThreadConnection();
            mDao.setAutoCommit(conn, false);
            if (userId != null && !userId.isEmpty()) {
                DeleteBuilder<TbUser, Long> deleteBuilder = mDao.deleteBuilder();
                for (Long id : userId) {
                    deleteBuilder.where().eq("user_id", id);
                    deleteBuilder.delete();
                }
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

    /**
     * All rows, highest user_id first (false means descending). Nothing runs until subscription,
     * and each subscription repeats the query on Schedulers.io(), where the result is also
     * delivered unless the caller adds observeOn.
     */
    @Override
    public Observable<List<TbUser>> queryAll() {
        return Observable.create(new Observable.OnSubscribe<List<TbUser>>() {
            @Override
            public void call(Subscriber<? super List<TbUser>> subscriber) {
                try {
                    QueryBuilder<TbUser, Long> queryBuilder = mDao.queryBuilder();
                    queryBuilder.orderBy("user_id", false);
                    // query() returns the full list, which is empty rather than null when the
                    // table has no rows.
                    subscriber.onNext(queryBuilder.query());
                    subscriber.onCompleted();
                } catch (SQLException e) {
                    // Read errors reach the subscriber through onError instead of being printed
                    // and swallowed as in the write methods.
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Emits the first row whose user_cube equals userCube. With no match, queryForFirst returns
     * null and onNext emits null before onCompleted, so subscribers must handle null.
     */
    @Override
    public Observable<TbUser> queryByUserCube(final String userCube) {
        return Observable.create(new Observable.OnSubscribe<TbUser>() {
            @Override
            public void call(Subscriber<? super TbUser> subscriber) {
                try {
                    QueryBuilder<TbUser, Long> queryBuilder = mDao.queryBuilder();
                    queryBuilder.where().eq("user_cube", userCube);
                    subscriber.onNext(queryBuilder.queryForFirst());
                    subscriber.onCompleted();
                } catch (SQLException e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Same pattern keyed on user_id; a missing user is emitted as null, not as an error.
     */
    @Override
    public Observable<TbUser> queryByUserId(final long userId) {
        return Observable.create(new Observable.OnSubscribe<TbUser>() {
            @Override
            public void call(Subscriber<? super TbUser> subscriber) {
                try {
                    QueryBuilder<TbUser, Long> queryBuilder = mDao.queryBuilder();
                    queryBuilder.where().eq("user_id", userId);
                    subscriber.onNext(queryBuilder.queryForFirst());
                    subscriber.onCompleted();
                } catch (SQLException e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Matches the mobile column; null is emitted when no row has that value.
     */
    @Override
    public Observable<TbUser> queryByUserPhone(final String userPhone) {
        return Observable.create(new Observable.OnSubscribe<TbUser>() {
            @Override
            public void call(Subscriber<? super TbUser> subscriber) {
                try {
                    QueryBuilder<TbUser, Long> queryBuilder = mDao.queryBuilder();
                    queryBuilder.where().eq("mobile", userPhone);
                    subscriber.onNext(queryBuilder.queryForFirst());
                    subscriber.onCompleted();
                } catch (SQLException e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Only rows whose is_friend column is true, highest user_id first.
     */
    @Override
    public Observable<List<TbUser>> queryContactsList() {
        return Observable.create(new Observable.OnSubscribe<List<TbUser>>() {
            @Override
            public void call(Subscriber<? super List<TbUser>> subscriber) {
                try {
                    QueryBuilder<TbUser, Long> queryBuilder = mDao.queryBuilder();
                    queryBuilder.where().eq("is_friend", true);
                    queryBuilder.orderBy("user_id", false);
                    subscriber.onNext(queryBuilder.query());
                    subscriber.onCompleted();
                } catch (SQLException e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Rows whose user_id is in userIdList; ids with no row are simply absent from the result, and
     * no order is set, so rows come in the database's order.
     */
    @Override
    public Observable<List<TbUser>> queryUserList(final List<Long> userIdList) {
        return Observable.create(new Observable.OnSubscribe<List<TbUser>>() {
            @Override
            public void call(Subscriber<? super List<TbUser>> subscriber) {
                try {
                    QueryBuilder<TbUser, Long> queryBuilder = mDao.queryBuilder();
                    queryBuilder.where().in("user_id", userIdList);
                    subscriber.onNext(queryBuilder.query());
                    subscriber.onCompleted();
                } catch (SQLException e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Behaves the same as add(TbUser): when no row has this user_id, a new row is created rather
     * than nothing happening.
     */
    @Override
    public synchronized void update(TbUser data) {
        DatabaseConnection conn = null;
        try {
            conn = mDao.startThreadConnection();
            mDao.setAutoCommit(conn, false);

            //插入数据
            QueryBuilder<TbUser, Long> queryBuilder = mDao.queryBuilder();
            queryBuilder.where().eq("user_id", data.getUserId());

            PreparedQuery<TbUser> preparedQuery = queryBuilder.prepare();
            TbUser uniqueQuery = mDao.queryForFirst(preparedQuery);
            if (uniqueQuery != null) {
                data.setId(uniqueQuery.getId());
                mDao.update(data);
            } else {
                mDao.create(data);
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

    /**
     * Loads the row by user_id, changes only the birthday and writes the whole row back. If no row
     * matches, nothing changes and the empty transaction commits. Not synchronized, so it can
     * overlap with the locked writes.
     */
    @Override
    public void updateUserBirthday(long userId, String birthday) {
        DatabaseConnection conn = null;
        try {
            conn = mDao.startThreadConnection();
            mDao.setAutoCommit(conn, false);

            QueryBuilder<TbUser, Long> queryBuilder = mDao.queryBuilder();
            queryBuilder.where().eq("user_id", userId);

            PreparedQuery<TbUser> preparedQuery = queryBuilder.prepare();
            TbUser uniqueQuery = mDao.queryForFirst(preparedQuery);
            // Changing the loaded object rather than a new one keeps every other column at its
            // stored value when update rewrites the row.
            if (uniqueQuery != null) {
                uniqueQuery.setProfileBirthday(birthday);
                mDao.update(uniqueQuery);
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

    /**
     * Same load-modify-write pattern as the birthday update, changing only the profile email.
     */
    @Override
    public void updateUserEmail(long userId, String email) {
        DatabaseConnection conn = null;
        try {
            conn = mDao.startThreadConnection();
            mDao.setAutoCommit(conn, false);

            QueryBuilder<TbUser, Long> queryBuilder = mDao.queryBuilder();
            queryBuilder.where().eq("user_id", userId);

            PreparedQuery<TbUser> preparedQuery = queryBuilder.prepare();
            TbUser uniqueQuery = mDao.queryForFirst(preparedQuery);
            if (uniqueQuery != null) {
                uniqueQuery.setProfileEmail(email);
                mDao.update(uniqueQuery);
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

    /**
     * The three image values are set on one loaded row and saved in a single update, so they
     * change together or, on failure, not at all.
     */
    @Override
    public void updateUserFace(long userId, String face, String largeFace, String smallFace) {
        DatabaseConnection conn = null;
        try {
            conn = mDao.startThreadConnection();
            mDao.setAutoCommit(conn, false);

            QueryBuilder<TbUser, Long> queryBuilder = mDao.queryBuilder();
            queryBuilder.where().eq("user_id", userId);

            PreparedQuery<TbUser> preparedQuery = queryBuilder.prepare();
            TbUser uniqueQuery = mDao.queryForFirst(preparedQuery);
            if (uniqueQuery != null) {
                uniqueQuery.setFace(face);
                uniqueQuery.setSmallFace(smallFace);
                uniqueQuery.setLargeFace(largeFace);
                mDao.update(uniqueQuery);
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

    /**
     * Same pattern, changing only the profile mobile value of the row with this user_id.
     */
    @Override
    public void updateUserMobile(long userId, String mobile) {
        DatabaseConnection conn = null;
        try {
            conn = mDao.startThreadConnection();
            mDao.setAutoCommit(conn, false);

            QueryBuilder<TbUser, Long> queryBuilder = mDao.queryBuilder();
            queryBuilder.where().eq("user_id", userId);

            PreparedQuery<TbUser> preparedQuery = queryBuilder.prepare();
            TbUser uniqueQuery = mDao.queryForFirst(preparedQuery);
            if (uniqueQuery != null) {
                uniqueQuery.setProfileMobile(mobile);
                mDao.update(uniqueQuery);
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

    /**
     * Same pattern, changing only the username; an unknown userId leaves the table untouched.
     */
    @Override
    public void updateUserName(long userId, String username) {
        DatabaseConnection conn = null;
        try {
            conn = mDao.startThreadConnection();
            mDao.setAutoCommit(conn, false);

            QueryBuilder<TbUser, Long> queryBuilder = mDao.queryBuilder();
            queryBuilder.where().eq("user_id", userId);

            PreparedQuery<TbUser> preparedQuery = queryBuilder.prepare();
            TbUser uniqueQuery = mDao.queryForFirst(preparedQuery);
            if (uniqueQuery != null) {
                uniqueQuery.setUsername(username);
                mDao.update(uniqueQuery);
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

    /**
     * Same pattern, storing sex as given; no range check is made on the int.
     */
    @Override
    public void updateUserSex(long userId, int sex) {
        DatabaseConnection conn = null;
        try {
            conn = mDao.startThreadConnection();
            mDao.setAutoCommit(conn, false);

            QueryBuilder<TbUser, Long> queryBuilder = mDao.queryBuilder();
            queryBuilder.where().eq("user_id", userId);

            PreparedQuery<TbUser> preparedQuery = queryBuilder.prepare();
            TbUser uniqueQuery = mDao.queryForFirst(preparedQuery);
            if (uniqueQuery != null) {
                uniqueQuery.setSex(sex);
                mDao.update(uniqueQuery);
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
