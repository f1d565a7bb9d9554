/*
 * Stores and reads TbFile rows through the ORMLite DAO mDao from BaseDao, using file_sn as the key
 * that callers match on. Each writer takes a thread-bound connection, switches off auto-commit,
 * runs its statements and then commits, so a multi-row call lands whole or not at all; the finally
 * block hands the connection back either way. Reads come in two forms: queryByName runs at once on
 * the caller's thread and returns a list, while the other queries return Observables that run
 * their query only when subscribed and pass through RxSchedulers.applySchedulers. Rows whose
 * parent_sn is "received" are the set that deleteAll spares and queryReceivedFiles reads.
 */
package com.garsavan.app.data.database.dao.impl;

import android.content.Context;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.DatabaseConnection;
import com.ralverel.tools.util.Logger;
import com.garsavan.app.event.RxSchedulers;
import com.garsavan.app.data.database.dao.BaseDao;
import com.garsavan.app.data.database.dao.FileInfoDao;
import com.garsavan.app.data.model.databasemodel.TbFile;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

/**
 * DAO for TbFile rows. Rows are matched by their file_sn column, not by the Long primary key.
 * Write methods run inside a transaction; a failed one rolls back and logs the SQLException.
 * Callers get no signal that a write failed.
 */
public class FileInfoDaoImpl extends BaseDao<TbFile, Long> implements FileInfoDao {

    public FileInfoDaoImpl(Context context) {
        super(context, TbFile.class);
    }

    /**
     * Upserts by file_sn. It looks up the first row with the same file_sn; if one is found, its id
     * goes into file so that update overwrites that row with all of file's fields, and otherwise
     * file is inserted. Example: a stored row with id 7 and sn "A", plus a new file with sn "A",
     * ends as row 7 holding the new values. synchronized keeps other synchronized writers on this
     * instance from running between the lookup and the write.
     */
    @Override
    public synchronized void add(TbFile file) {
        DatabaseConnection databaseConnection = null;
        try {
            databaseConnection = mDao.startThreadConnection();
            // With auto-commit off, the lookup and the write share one transaction, which ends in
            // the commit or the rollBack below.
            mDao.setAutoCommit(databaseConnection, false);

            QueryBuilder<TbFile, Long> queryBuilder = mDao.queryBuilder();
            queryBuilder.where().eq("file_sn", file.getFileSn());
            PreparedQuery<TbFile> preparedQuery = queryBuilder.prepare();
            TbFile tbFile = mDao.queryForFirst(preparedQuery);
            if (tbFile != null) {
                //取出主键存入file
                file.setId(tbFile.getId());
                mDao.update(file);
            }else {
                mDao.create(file);
            }
            mDao.commit(databaseConnection);
        } catch (SQLException e) {
            e.printStackTrace();
            try {
                mDao.rollBack(databaseConnection);
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
        } finally {
            try {
                // Runs after a commit and after a rollback alike, so the connection this thread
                // took is handed back in both cases.
                mDao.endThreadConnection(databaseConnection);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Applies the add(TbFile) upsert to each element in list order, all inside one transaction. An
     * exception on any element rolls back the rows already written for earlier elements, but ids
     * that setId copied into those earlier objects stay set on them. A null list commits an empty
     * transaction.
     */
    @Override
    public synchronized void add(List<TbFile> fileList) {
        DatabaseConnection databaseConnection = null;
        try {
            databaseConnection = mDao.startThreadConnection();
            mDao.setAutoCommit(databaseConnection, false);

            if (fileList != null) {
                QueryBuilder<TbFile, Long> queryBuilder = mDao.queryBuilder();
                for (TbFile tbFile1 : fileList) {
                    // where() is called again for each element before prepare(), so each lookup
                    // carries only the current element's file_sn and not the conditions from
                    // earlier passes.
                    queryBuilder.where().eq("file_sn", tbFile1.getFileSn());
                    PreparedQuery<TbFile> preparedQuery = queryBuilder.prepare();
                    TbFile tbFile2 = mDao.queryForFirst(preparedQuery);
                    if (tbFile2 != null) {
                        //取出主键存入tbFile1
                        tbFile1.setId(tbFile2.getId());
                        mDao.update(tbFile1);
                    } else {
                        mDao.create(tbFile1);
                    }
                }
            }
            mDao.commit(databaseConnection);
        } catch (SQLException e) {
            e.printStackTrace();
            try {
                mDao.rollBack(databaseConnection);
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
        } finally {
            try {
                mDao.endThreadConnection(databaseConnection);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes every row whose file_sn equals fileSn, whether that is none, one or several. Zero
     * matches is not an error, and the transaction still commits.
     */
    @Override
    public synchronized void delete(String fileSn) {
        DatabaseConnection databaseConnection = null;
        try {
            databaseConnection = mDao.startThreadConnection();
            mDao.setAutoCommit(databaseConnection, false);

            DeleteBuilder<TbFile, Long> deleteBuilder = mDao.deleteBuilder();
            deleteBuilder.where().eq("file_sn", fileSn);
            deleteBuilder.delete();
            mDao.commit(databaseConnection);
        } catch (SQLException e) {
            e.printStackTrace();
            try {
                mDao.rollBack(databaseConnection);
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
        } finally {
            try {
                mDao.endThreadConnection(databaseConnection);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes by each element's file_sn in one transaction, so a failure part way through restores
     * the rows removed for earlier elements. A null list commits nothing.
     */
    @Override
    public synchronized void delete(List<TbFile> fileList) {
        DatabaseConnection databaseConnection = null;
        try {
            databaseConnection = mDao.startThreadConnection();
            mDao.setAutoCommit(databaseConnection, false);

            if (fileList != null) {
                DeleteBuilder<TbFile, Long> deleteBuilder = mDao.deleteBuilder();
                for (TbFile fileInfo : fileList) {
                    // A fresh where() for each element keeps each delete limited to that element's
                    // file_sn.
                    deleteBuilder.where().eq("file_sn", fileInfo.getFileSn());
                    deleteBuilder.delete();
                }
            }
            mDao.commit(databaseConnection);
        } catch (SQLException e) {
            e.printStackTrace();
            try {
                mDao.rollBack(databaseConnection);
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
        } finally {
            try {
                mDao.endThreadConnection(databaseConnection);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes only the rows whose parent_sn is something other than "received", which keeps
     * exactly the rows queryReceivedFiles reads. Under SQL NOT IN, a row whose parent_sn is NULL
     * compares as unknown, so it is kept as well.
     */
    @Override
    public synchronized void deleteAll() {
        DatabaseConnection databaseConnection = null;
        try {
            databaseConnection = mDao.startThreadConnection();
            mDao.setAutoCommit(databaseConnection, false);

            DeleteBuilder<TbFile, Long> deleteBuilder = mDao.deleteBuilder();
            deleteBuilder.where().notIn("parent_sn", "received");
            deleteBuilder.delete();

            mDao.commit(databaseConnection);
        } catch (SQLException e) {
            e.printStackTrace();
            try {
                mDao.rollBack(databaseConnection);
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
        } finally {
            try {
                mDao.endThreadConnection(databaseConnection);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes every row whose parent_sn equals parentSn; for example, emptyByParentSn("received")
     * wipes the rows queryReceivedFiles returns. Unlike the other writers here, it is not
     * synchronized, so it does not wait on their lock.
     */
    @Override
    public void emptyByParentSn(String parentSn) {
        DatabaseConnection databaseConnection = null;
        try {
            databaseConnection = mDao.startThreadConnection();
            mDao.setAutoCommit(databaseConnection, false);

            DeleteBuilder<TbFile, Long> deleteBuilder = mDao.deleteBuilder();
            deleteBuilder.where().eq("parent_sn", parentSn);
            deleteBuilder.delete();

            mDao.commit(databaseConnection);
        } catch (SQLException e) {
            e.printStackTrace();
            try {
                mDao.rollBack(databaseConnection);
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
        } finally {
            try {
                mDao.endThreadConnection(databaseConnection);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Nothing runs at call time. Each subscription runs the query again and emits one list of the
     * conference's rows, oldest create_time first, then completes. No matches gives an empty list.
     */
    @Override
    public Observable<List<TbFile>> queryByConferenceId(final String conferenceId) {
        return Observable.create(new Observable.OnSubscribe<List<TbFile>>() {
            @Override
            public void call(Subscriber<? super List<TbFile>> subscriber) {
                try {
                    QueryBuilder<TbFile, Long> queryBuilder = mDao.queryBuilder();
                    queryBuilder.where().eq("conference_id", conferenceId);
                    queryBuilder.orderBy("create_time", true);
                    subscriber.onNext(queryBuilder.query());
                    subscriber.onCompleted();
                } catch (SQLException e) {
                    // Subscribers get only the error; no list is emitted.
                    subscriber.onError(e);
                }
            }
        }).compose(RxSchedulers.<List<TbFile>>applySchedulers());
    }

    /**
     * Runs synchronously and matches file_name exactly, oldest create_time first. On SQLException
     * it logs the message and returns an empty list, so callers cannot tell a failure from no
     * match.
     */
    @Override
    public List<TbFile> queryByName(String fileName) {
        List<TbFile> fileList = null;
        try {
            QueryBuilder<TbFile, Long> queryBuilder = mDao.queryBuilder();
            queryBuilder.where().eq("file_name", fileName);
            queryBuilder.orderBy("create_time", true);
            fileList = queryBuilder.query();
        } catch (SQLException e) {
            Logger.error(e.getMessage());
            fileList = new ArrayList<>();
        }
        return fileList;
    }

    /**
     * Wraps key in % on both sides to match a substring: key "rep" matches both "report.pdf" and
     * "my rep.txt". Any % or _ inside key also acts as a LIKE wildcard, and a null key is joined
     * in as the text "null". Results come in no set order.
     */
    @Override
    public Observable<List<TbFile>> queryByNameLike(final String key) {
        return Observable.create(new Observable.OnSubscribe<List<TbFile>>() {
            @Override
            public void call(Subscriber<? super List<TbFile>> subscriber) {
                try {
                    QueryBuilder<TbFile, Long> queryBuilder = mDao.queryBuilder();
                    queryBuilder.where().like("file_name", "%" + key + "%");
                    subscriber.onNext(queryBuilder.query());
                    subscriber.onCompleted();
                } catch (SQLException e) {
                    subscriber.onError(e);
                }

            }
        }).compose(RxSchedulers.<List<TbFile>>applySchedulers());
    }

    /**
     * Emits the rows whose parent_sn equals parentSn, oldest create_time first; on SQLException
     * only onError is called.
     */
    @Override
    public Observable<List<TbFile>> queryByParentSn(final String parentSn) {
        return Observable.create(new Observable.OnSubscribe<List<TbFile>>() {
            @Override
            public void call(Subscriber<? super List<TbFile>> subscriber) {
                try {
                    QueryBuilder<TbFile, Long> queryBuilder = mDao.queryBuilder();
                    queryBuilder.where().eq("parent_sn", parentSn);
                    queryBuilder.orderBy("create_time", true);
                    subscriber.onNext(queryBuilder.query());
                    subscriber.onCompleted();
                } catch (SQLException e) {
                    subscriber.onError(e);
                }
            }
        }).compose(RxSchedulers.<List<TbFile>>applySchedulers());
    }

    /**
     * Emits every row with this file_sn as a list, in no set order, and the list is empty when no
     * row matches.
     */
    @Override
    public Observable<List<TbFile>> queryBySn(final String currentSn) {
        return Observable.create(new Observable.OnSubscribe<List<TbFile>>() {
            @Override
            public void call(Subscriber<? super List<TbFile>> subscriber) {
                try {
                    QueryBuilder<TbFile, Long> queryBuilder = mDao.queryBuilder();
                    queryBuilder.where().eq("file_sn", currentSn);
                    subscriber.onNext(queryBuilder.query());
                    subscriber.onCompleted();
                } catch (SQLException e) {
                    subscriber.onError(e);
                }
            }
        }).compose(RxSchedulers.<List<TbFile>>applySchedulers());
    }

    /**
     * Reads the rows under the fixed parent_sn "received", unordered; these are the rows deleteAll
     * leaves in place.
     */
    @Override
    public Observable<List<TbFile>> queryReceivedFiles() {
        return Observable.create(new Observable.OnSubscribe<List<TbFile>>() {
            @Override
            public void call(Subscriber<? super List<TbFile>> subscriber) {
                try {
                    QueryBuilder<TbFile, Long> queryBuilder = mDao.queryBuilder();
                    queryBuilder.where().eq("parent_sn", "received");
                    subscriber.onNext(queryBuilder.query());
                    subscriber.onCompleted();
                } catch (SQLException e) {
                    subscriber.onError(e);
                }
            }
        }).compose(RxSchedulers.<List<TbFile>>applySchedulers());
    }

    /**
     * Changes the name and parent_sn of the first row whose file_sn is sn, and a null argument
     * leaves that column as it is. Example: updateBySn("A", null, "dir2") sets row A's parent_sn
     * to "dir2" and keeps its name. When no row has that sn, nothing changes and the empty
     * transaction still commits.
     */
    @Override
    public synchronized void updateBySn(String sn, String fileName, String parentSn) {
        DatabaseConnection databaseConnection = null;
        try {
            databaseConnection = mDao.startThreadConnection();
            mDao.setAutoCommit(databaseConnection, false);
            QueryBuilder<TbFile, Long> queryBuilder = mDao.queryBuilder();
            queryBuilder.where().eq("file_sn", sn);
            PreparedQuery<TbFile> preparedQuery = queryBuilder.prepare();
            TbFile fileInfo = mDao.queryForFirst(preparedQuery);
            if (fileInfo != null) {
                if (fileName != null) {
                    fileInfo.setFileName(fileName);
                }
                if (parentSn != null) {
                    fileInfo.setParentSn(parentSn);
                }
                mDao.update(fileInfo);
            }
            mDao.commit(databaseConnection);
        } catch (SQLException e) {
            e.printStackTrace();
            try {
                mDao.rollBack(databaseConnection);
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
        } finally {
            try {
                mDao.endThreadConnection(databaseConnection);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
}
