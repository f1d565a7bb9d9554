/*
 * Stores and reads schedule rows through the ORMLite DAO `mDao` inherited from BaseDao, always
 * matching rows by the `schedule_id` column rather than by the primary key. The write methods
 * (upsert, delete, status update) each open a thread connection, turn off auto-commit, do their
 * work, then commit, roll back on SQLException, and always end the connection. Those writes are
 * synchronized on the instance and swallow errors after printing them. The read methods return
 * cold RxJava Observables that run their query only when subscribed, emit one result and complete,
 * or pass any SQLException to onError.
 */
package com.garsavan.app.data.database.dao.impl;

import android.content.Context;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.DatabaseConnection;
import com.garsavan.app.data.database.dao.BaseDao;
import com.garsavan.app.data.database.dao.ScheduleDao;
import com.garsavan.app.data.model.databasemodel.TbSchedule;
import com.garsavan.app.event.RxSchedulers;

import java.sql.SQLException;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * Each method uses `mDao`, which BaseDao provides after the constructor hands it the context and
 * the TbSchedule class.
 */
public class ScheduleDaoImpl extends BaseDao<TbSchedule, Long> implements ScheduleDao {

    public ScheduleDaoImpl(Context context) {
        super(context, TbSchedule.class);
    }

    @Override
    public synchronized void add(TbSchedule tbSchedule) {
        DatabaseConnection connection = null;
        try {
            connection = mDao.startThreadConnection();
            mDao.setAutoCommit(connection, false);

            // Update the existing row with the same schedule id, or insert a new one
            QueryBuilder<TbSchedule, Long> qb = mDao.queryBuilder();
            qb.where().eq("schedule_id", tbSchedule.getScheduleId());
            PreparedQuery<TbSchedule> preparedQuery = qb.prepare();
            TbSchedule schedule = mDao.queryForFirst(preparedQuery);
            if (schedule != null) {
                // Copying the found row's primary key into the incoming object makes update()
                // target that row. For example, incoming schedule_id 42 with no id, and a stored
                // row with id 7 and schedule_id 42, gives the incoming object id 7, and row 7 is
                // overwritten.
                tbSchedule.setId(schedule.getId());
                mDao.update(tbSchedule);
            } else {
                mDao.create(tbSchedule);
            }

            // Nothing is written permanently until this commit, because auto-commit was switched
            // off above.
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
                // Runs on success and on failure so the thread connection taken at the start is
                // always released.
                mDao.endThreadConnection(connection);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public synchronized void add(List<TbSchedule> tbSchedules) {
        DatabaseConnection connection = null;
        try {
            connection = mDao.startThreadConnection();
            mDao.setAutoCommit(connection, false);

            QueryBuilder<TbSchedule, Long> qb = mDao.queryBuilder();
            for (TbSchedule tbSchedule : tbSchedules) {
                // The where clause is built again for each item, so every lookup uses that item's
                // own schedule_id.
                qb.where().eq("schedule_id", tbSchedule.getScheduleId());
                PreparedQuery<TbSchedule> preparedQuery = qb.prepare();
                TbSchedule schedule = mDao.queryForFirst(preparedQuery);
                if (schedule != null) {
                    tbSchedule.setId(schedule.getId());
                    mDao.update(tbSchedule);
                } else {
                    mDao.create(tbSchedule);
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

    @Override
    public synchronized void delete(long scheduleId) {
        DatabaseConnection connection = null;
        try {
            connection = mDao.startThreadConnection();
            mDao.setAutoCommit(connection, false);

            DeleteBuilder<TbSchedule, Long> deleteBuilder = mDao.deleteBuilder();
            deleteBuilder.where().eq("schedule_id", scheduleId);
            deleteBuilder.delete();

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
    public synchronized void delete(List<Long> scheduleIds) {
        DatabaseConnection connection = null;
        try {
            connection = mDao.startThreadConnection();
            mDao.setAutoCommit(connection, false);

            DeleteBuilder<TbSchedule, Long> deleteBuilder = mDao.deleteBuilder();
            // All deletes share one transaction, so a failure partway through restores the rows
            // already deleted in this call.
            for (Long scheduleId : scheduleIds) {
                deleteBuilder.where().eq("schedule_id", scheduleId);
                deleteBuilder.delete();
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

    @Override
    public Observable<List<TbSchedule>> queryAll() {
        return Observable.create(new Observable.OnSubscribe<List<TbSchedule>>() {
            @Override
            public void call(Subscriber<? super List<TbSchedule>> subscriber) {
                try {
                    QueryBuilder<TbSchedule, Long> builder = mDao.queryBuilder();
                    // Passing false sorts by start_time descending, so the latest schedule is
                    // emitted first in the list.
                    builder.orderBy("start_time", false);
                    subscriber.onNext(builder.query());
                    subscriber.onCompleted();
                } catch (SQLException e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public Observable<Long> queryMaxUpdateTime() {
        return Observable.create(new Observable.OnSubscribe<Long>() {
            @Override
            public void call(Subscriber<? super Long> subscriber) {
                try {
                    // The result is a single raw value, the largest update_time in the table, read
                    // as a long.
                    subscriber.onNext(mDao.queryRawValue("select max(" + "update_time" + ") from " + "tb_schedule"));
                    subscriber.onCompleted();
                } catch (SQLException e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public synchronized void update(TbSchedule schedule) {
        DatabaseConnection connection = null;
        try {
            connection = mDao.startThreadConnection();
            mDao.setAutoCommit(connection, false);

            // Update the existing row with the same schedule id, or insert a new one
            QueryBuilder<TbSchedule, Long> qb = mDao.queryBuilder();
            qb.where().eq("schedule_id", schedule.getScheduleId());
            PreparedQuery<TbSchedule> preparedQuery = qb.prepare();
            TbSchedule entity = mDao.queryForFirst(preparedQuery);
            if (entity != null) {
                schedule.setId(entity.getId());
                mDao.update(schedule);
            } else {
                mDao.create(schedule);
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

    @Override
    public Observable<TbSchedule> querySchedule(final long scheduleId) {
        return Observable.create(new Observable.OnSubscribe<TbSchedule>() {
            @Override
            public void call(Subscriber<? super TbSchedule> subscriber) {
                try {
                    QueryBuilder<TbSchedule, Long> qb = mDao.queryBuilder();
                    qb.where().eq("schedule_id", scheduleId);
                    // queryForFirst yields null when no row matches, so subscribers can receive a
                    // null item before completion.
                    subscriber.onNext(qb.queryForFirst());
                    subscriber.onCompleted();
                } catch (SQLException e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public Observable<List<TbSchedule>> querySchedule(final String key) {
        return Observable.create(new Observable.OnSubscribe<List<TbSchedule>>() {
            @Override
            public void call(Subscriber<? super List<TbSchedule>> subscriber) {
                try {
                    QueryBuilder<TbSchedule, Long> dqb = mDao.queryBuilder();
                    // Bound as an argument so quotes in the search key cannot alter the SQL
                    dqb.where().like("subject", new SelectArg("%" + key + "%"));
                    subscriber.onNext(dqb.query());
                    subscriber.onCompleted();
                } catch (SQLException e) {
                    subscriber.onError(e);
                }
            }
        }).compose(RxSchedulers.<List<TbSchedule>>applySchedulers());
    }

    @Override
    public Observable<List<TbSchedule>> queryScheduleList(final long startTimeFrom, final long startTimeTo) {
        return Observable.create(new Observable.OnSubscribe<List<TbSchedule>>() {
            @Override
            public void call(Subscriber<? super List<TbSchedule>> subscriber) {
                try {
                    QueryBuilder<TbSchedule, Long> builder = mDao.queryBuilder();
                    // SQL BETWEEN includes both ends. A range of 1000 to 2000 therefore returns
                    // rows whose start_time is exactly 1000 or exactly 2000.
                    builder.where().between("start_time", startTimeFrom, startTimeTo);
                    builder.orderBy("start_time", false);
                    subscriber.onNext(builder.query());
                    subscriber.onCompleted();
                } catch (SQLException e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public synchronized void updateScheduleStatus(long scheduleId, String status) {
        DatabaseConnection connection = null;
        try {
            connection = mDao.startThreadConnection();
            mDao.setAutoCommit(connection, false);

            UpdateBuilder<TbSchedule, Long> updateBuilder = mDao.updateBuilder();
            // Only the status column is changed. Every row with this schedule_id gets the new
            // value, and no row is created when none match.
            updateBuilder.updateColumnValue("status", status);
            updateBuilder.where().eq("schedule_id", scheduleId);
            updateBuilder.update();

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
