/*
 * Stores and reads conference records in the local database through the ORMLite DAO `mDao`, which
 * the base class supplies. Writes are `synchronized` methods. Each write runs in its own
 * transaction on a thread-bound connection: it commits on success, and on `SQLException` it rolls
 * back, logs the error and returns normally. Reads do no work until subscribed. They then run one
 * query on the RxJava IO scheduler and emit the result. Records are matched by the `conference_id`
 * column rather than by the primary key, so that column acts as the business key for upserts,
 * deletes and updates.
 */
package com.garsavan.app.data.database.dao.impl;

import android.content.Context;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.DatabaseConnection;
import com.garsavan.app.data.database.dao.BaseDao;
import com.garsavan.app.data.database.dao.ConferenceDao;
import com.garsavan.app.data.model.databasemodel.TbConference;

import java.sql.SQLException;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * Writes lock on this instance, so two writes through the same object never overlap. Reads take no
 * lock and may run during a write.
 */
public class ConferenceDaoImpl extends BaseDao<TbConference, Long> implements ConferenceDao {

    public ConferenceDaoImpl(Context context) {
        // Passing the entity class binds the inherited DAO to `TbConference` rows with `Long`
        // primary keys.
        super(context, TbConference.class);
    }

    /***********************************************************************************************
     * 数据库--插入、删除、批量删除、修改、批量修改
     **********************************************************************************************/

    @Override
    public synchronized void add(TbConference conference) {
        // Declared outside the `try` so the `finally` block can release the connection even when a
        // later step throws.
        DatabaseConnection connection = null;
        try {
            connection = mDao.startThreadConnection();
            // With auto-commit off, the lookup and the create or update form one unit that is kept
            // only by the commit below.
            mDao.setAutoCommit(connection, false);

            QueryBuilder<TbConference, Long> builder = mDao.queryBuilder();
            // The lookup is by conference id, not by the primary key. For example, if a row with
            // conference id 42 already has primary key 7, the incoming object takes key 7 and
            // overwrites that row; otherwise a new row is inserted.
            builder.where().eq("conference_id", conference.getConferenceId());
            PreparedQuery<TbConference> prepared = builder.prepare();
            TbConference target = mDao.queryForFirst(prepared);
            if (target != null) {
                // The primary key must be copied first, because the DAO `update` finds the row to
                // overwrite by its primary key.
                conference.setId(target.getId());
                mDao.update(conference);
            }else {
                mDao.create(conference);
            }

            mDao.commit(connection);
        } catch (SQLException e) {
            // The failure is only logged. The caller gets no exception, so a failed add looks the
            // same as a successful one.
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
     * The whole list is upserted in one transaction. An exception on any item rolls back every
     * earlier item in the same call. An empty list commits without changing anything.
     */
    @Override
    public synchronized void add(List<TbConference> conferenceList) {
        DatabaseConnection connection = null;
        try {
            connection = mDao.startThreadConnection();
            mDao.setAutoCommit(connection, false);

            QueryBuilder<TbConference, Long> builder = mDao.queryBuilder();
            for (TbConference conference : conferenceList) {
                builder.where().eq("conference_id", conference.getConferenceId());
                PreparedQuery<TbConference> prepared = builder.prepare();
                // Each item gets its own lookup, so a list with two entries sharing a conference
                // id makes the second entry overwrite the first.
                TbConference target = mDao.queryForFirst(prepared);
                if (target != null) {
                    conference.setId(target.getId());
                    mDao.update(conference);
                }else {
                    mDao.create(conference);
                }
            }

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
     * Removes every conference row in one committed statement.
     */
    @Override
    public synchronized void deleteAll() {
        DatabaseConnection connection = null;
        try {
            connection = mDao.startThreadConnection();
            mDao.setAutoCommit(connection, false);

            DeleteBuilder<TbConference, Long> builder = mDao.deleteBuilder();
            // No `where` clause is set, so the delete matches the whole table.
            builder.delete();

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
     * Deletes every row carrying this conference id. If no row matches, the delete affects nothing
     * and the commit still succeeds.
     */
    @Override
    public synchronized void deleteByConferenceId(long conferenceId) {
        DatabaseConnection connection = null;
        try {
            connection = mDao.startThreadConnection();
            mDao.setAutoCommit(connection, false);

            DeleteBuilder<TbConference, Long> builder = mDao.deleteBuilder();
            builder.where().eq("conference_id", conferenceId);
            builder.delete();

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

    /***********************************************************************************************
     * 数据库--查找
     **********************************************************************************************/

    @Override
    public Observable<List<TbConference>> queryAll() {
        // Nothing is queried until subscription. Each subscription re-runs the query on an IO
        // thread, so results reflect the table at that moment.
        return Observable.create(new Observable.OnSubscribe<List<TbConference>>() {
            @Override
            public void call(Subscriber<? super List<TbConference>> subscriber) {
                List<TbConference> conferenceList;
                try {

                    QueryBuilder<TbConference, Long> builder = mDao.queryBuilder();
                    // Passing `false` sorts in descending order, so the latest `start_time` comes
                    // first.
                    builder.orderBy("start_time", false);
                    conferenceList = builder.query();
                    // Emits one list, which is empty when the table has no rows, then completes. A
                    // query failure goes to `onError` instead.
                    subscriber.onNext(conferenceList);
                    subscriber.onCompleted();
                } catch (SQLException e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io());
    }


    /**
     * Emits at most one conference, the first row matching the conference id.
     */
    @Override
    public Observable<TbConference> queryByConferenceId(long conferenceId) {
        return Observable.create(new Observable.OnSubscribe<TbConference>() {
            @Override
            public void call(Subscriber<? super TbConference> subscriber) {
                TbConference conference = null;
                try {

                    QueryBuilder<TbConference, Long> builder = mDao.queryBuilder();
                    builder.where().eq("conference_id", conferenceId);
                    // `queryForFirst` returns `null` when no row matches, and that `null` is
                    // emitted as the value. Subscribers must handle `null` rather than expect an
                    // error.
                    conference = builder.queryForFirst();
                    subscriber.onNext(conference);
                    subscriber.onCompleted();
                } catch (SQLException e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public Observable<TbConference> queryConferenceByCube(String cube) {
        // Same pattern as the id lookup, keyed on the `cube` column. It emits `null` when nothing
        // matches and the first row when several do.
        return Observable.create(new Observable.OnSubscribe<TbConference>() {
            @Override
            public void call(Subscriber<? super TbConference> subscriber) {
                TbConference conference = null;
                try {

                    QueryBuilder<TbConference, Long> builder = mDao.queryBuilder();
                    builder.where().eq("cube", cube);
                    conference = builder.queryForFirst();
                    subscriber.onNext(conference);
                    subscriber.onCompleted();
                } catch (SQLException e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Emits every conference whose `start_timestamp` lies in the given range. The result is
     * unordered, since no sort is applied.
     */
    @Override
    public Observable<List<TbConference>> queryConferenceList(final long startTimestamp, final long endTimestamp) {
        return Observable.create(new Observable.OnSubscribe<List<TbConference>>() {
            @Override
            public void call(Subscriber<? super List<TbConference>> subscriber) {
                List<TbConference> conferenceList = null;
                QueryBuilder<TbConference, Long> builder = mDao.queryBuilder();
                try {
                    // SQL `BETWEEN` includes both bounds. For example, the range 1000 to 2000
                    // returns rows stamped exactly 1000 or 2000. A start greater than the end
                    // matches nothing.
                    builder.where().between("start_timestamp", startTimestamp, endTimestamp);
                    conferenceList = builder.query();
                    subscriber.onNext(conferenceList);
                    subscriber.onCompleted();
                } catch (SQLException e) {
                    e.printStackTrace();
                    // Unlike the other queries, the error is also logged here before being passed
                    // to the subscriber.
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    /***********************************************************************************************
     * 数据库--更新
     **********************************************************************************************/
    @Override
    public synchronized void updateConferenceMembers(long conferenceId, String members) {
        // Replaces the members value on every row with this conference id, inside a transaction.
        // Zero matching rows is not an error.
        DatabaseConnection connection = null;
        try {
            connection = mDao.startThreadConnection();
            mDao.setAutoCommit(connection, false);
            UpdateBuilder<TbConference, Long> builder = mDao.updateBuilder();
            // Only the `members` column is written; all other columns of the matched rows keep
            // their stored values.
            builder.updateColumnValue("members", members);
            builder.where().eq("conference_id", conferenceId);
            builder.update();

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
     * Sets the state column on every row with this conference id, using the same transaction,
     * rollback and logging pattern as the other writes.
     */
    @Override
    public synchronized void updateConferenceState(long conferenceId, int state) {
        DatabaseConnection connection = null;
        try {
            connection = mDao.startThreadConnection();
            mDao.setAutoCommit(connection, false);
            UpdateBuilder<TbConference, Long> builder = mDao.updateBuilder();
            // The integer is stored as given; no range check is applied to the state value.
            builder.updateColumnValue("conference_state", state);
            builder.where().eq("conference_id", conferenceId);
            builder.update();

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
}
