/*
 * Stores and reads TbMessage chat rows through the ORMLite dao mDao inherited from BaseDao. Each
 * write (upsert, status change and the deletes) runs in a transaction on a thread connection:
 * auto-commit is switched off, the change is committed, a SQLException triggers a rollback, and
 * the connection is ended in finally. Errors are printed and not rethrown. Each read returns a
 * cold RxJava Observable whose query runs on the io scheduler only when subscribed, emits one
 * result and completes, or passes the SQLException to onError. Most reads pick rows either by
 * group_name, for group and conference chats, or by sender and receiver clauses with a null
 * group_name otherwise.
 */
package com.garsavan.app.data.database.dao.impl;

import android.content.Context;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.DatabaseConnection;
import com.garsavan.app.data.database.dao.BaseDao;
import com.garsavan.app.data.database.dao.MessageDao;
import com.garsavan.app.data.model.ChatType;
import com.garsavan.app.data.model.SXMessageType;
import com.garsavan.app.data.model.databasemodel.TbMessage;
import com.garsavan.app.session.AppSettings;

import java.sql.SQLException;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * Rows are keyed by a Long id, but the upsert, status, delete and lookup methods match on the
 * serial_number column, so callers identify messages by serial number.
 */
public class MessageDaoImpl extends BaseDao<TbMessage, Long> implements MessageDao {
    public MessageDaoImpl(Context context) {
        super(context, TbMessage.class);
    }

    /**
     * Upserts by serial_number. It looks up the first row with the message's serial number. If one
     * exists, it copies that row's id into tbMessage so mDao.update overwrites it; otherwise it
     * creates a new row. The lookup and the write share one transaction. Synchronized keeps
     * concurrent add or update calls on this instance from running at the same time. For example,
     * saving serial 42 twice leaves one row holding the fields from the second call.
     */
    @Override
    public synchronized void add(TbMessage tbMessage) {
        // 开启事务处理
        DatabaseConnection conn = null;
        try {
            // Binds a connection to this thread so the query and the write below run on it and are
            // committed or rolled back together.
            conn = mDao.startThreadConnection();
            // With auto-commit off, the lookup and the write form one unit; otherwise each
            // statement would commit on its own.
            mDao.setAutoCommit(conn, false);
            QueryBuilder<TbMessage, Long> builder = mDao.queryBuilder();
            builder.where().eq("serial_number", tbMessage.getSerialNumber());
            PreparedQuery<TbMessage> prepare = builder.prepare();
            TbMessage queryMsg = mDao.queryForFirst(prepare);
            if (queryMsg != null) {
                // Without copying the id, update would target tbMessage's own id, which need not
                // match the stored row.
                tbMessage.setId(queryMsg.getId());
                mDao.update(tbMessage);
            } else {
                mDao.create(tbMessage);
            }
            // Commit is reached only if the lookup and write did not throw; any SQLException skips
            // it and goes to the rollback.
            mDao.commit(conn);
        } catch (SQLException e) {
            e.printStackTrace();
            try {
                // Undoes a partial write. The exception is only printed, so the caller gets no
                // sign that the save failed.
                mDao.rollBack(conn);
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
        } finally {
            try {
                // Runs whether or not the commit succeeded, releasing the thread connection taken
                // above.
                mDao.endThreadConnection(conn);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same steps as add: an upsert keyed on serial_number. Calling update for a serial number with
     * no stored row therefore creates one.
     */
    @Override
    public synchronized void update(TbMessage tbMessage) {
        // 开启事务处理
        DatabaseConnection conn = null;
        try {
            conn = mDao.startThreadConnection();
            mDao.setAutoCommit(conn, false);
            QueryBuilder<TbMessage, Long> builder = mDao.queryBuilder();
            builder.where().eq("serial_number", tbMessage.getSerialNumber());
            PreparedQuery<TbMessage> prepare = builder.prepare();
            TbMessage queryMsg = mDao.queryForFirst(prepare);
            if (queryMsg != null) {
                tbMessage.setId(queryMsg.getId());
                mDao.update(tbMessage);
            } else {
                mDao.create(tbMessage);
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
     * Sets message_status on every row whose serial_number equals sn with a single UPDATE and
     * leaves the other columns alone. No row is read first, so an unknown sn changes nothing.
     */
    @Override
    public void updateStatus(long sn, int status) {
        DatabaseConnection conn = null;
        try {
            conn = mDao.startThreadConnection();
            mDao.setAutoCommit(conn, false);
            UpdateBuilder<TbMessage, Long> builder = mDao.updateBuilder();
            builder.where().eq("serial_number", sn);
            builder.updateColumnValue("message_status", status);
            builder.update();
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
     * Counts the messages of one conversation. The count is computed again on each subscription,
     * on the io scheduler, not when this method is called.
     */
    @Override
    public Observable<Long> queryMessageCount(final String cube, final int chatType) {
        return Observable.create(new Observable.OnSubscribe<Long>() {
            @Override
            public void call(Subscriber<? super Long> subscriber) {
                try {
                    QueryBuilder<TbMessage, Long> builder = mDao.queryBuilder();
                    Where<TbMessage, Long> where = builder.where();
                    // Group and conference chats match rows whose group_name equals cube. Other
                    // chat types combine a null group_name clause with sender and receiver clauses
                    // compared to cube.
                    if (chatType == ChatType.GROUP_CHAT.type() || chatType == ChatType.CONFERENCE.type()) {//群聊、会议
                        where.eq("group_name", cube);
                    } else {
                        where.isNull("group_name");
                        where.and();
                        where.or(where.eq("sender", cube), where.eq("receiver", cube));
                    }

                    // countOf issues a COUNT query with the where above, so no rows are loaded.
                    subscriber.onNext(builder.countOf());
                    subscriber.onCompleted();
                } catch (SQLException e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Lists every non-text message of a conversation, newest send_time first. Only Text is
     * excluded, so images and any other non-text types are included.
     */
    @Override
    public Observable<List<TbMessage>> queryFileMessageList(final String cube, final int chatType) {
        return Observable.create(new Observable.OnSubscribe<List<TbMessage>>() {
            @Override
            public void call(Subscriber<? super List<TbMessage>> subscriber) {
                try {
                    QueryBuilder<TbMessage, Long> builder = mDao.queryBuilder();

                    Where<TbMessage, Long> where = builder.where();
                    // notIn with the single Text type drops text rows. SQL NOT IN is not true for
                    // NULL, so rows with a null message_type are dropped as well.
                    if (chatType == ChatType.GROUP_CHAT.type() || chatType == ChatType.CONFERENCE.type()) {//群聊、会议
                        where.eq("group_name", cube);
                        where.and();
                        where.notIn("message_type", SXMessageType.Text.getType());
                    } else {
                        where.isNull("group_name");
                        where.and();
                        where.or(where.eq("sender", cube), where.eq("receiver", cube));
                        where.and();
                        where.notIn("message_type", SXMessageType.Text.getType());
                    }
                    // false means descending, so the most recently sent message comes first.
                    builder.orderBy("send_time", false);
                    subscriber.onNext(builder.query());
                    subscriber.onCompleted();
                } catch (SQLException e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Uses the same conversation filter as queryFileMessageList but keeps only SXMessageType.Image
     * rows, newest send_time first.
     */
    @Override
    public Observable<List<TbMessage>> queryImageMessageList(final String cube, final int chatType) {
        return Observable.create(new Observable.OnSubscribe<List<TbMessage>>() {
            @Override
            public void call(Subscriber<? super List<TbMessage>> subscriber) {
                try {
                    QueryBuilder<TbMessage, Long> builder = mDao.queryBuilder();

                    Where<TbMessage, Long> where = builder.where();
                    if (chatType == ChatType.GROUP_CHAT.type() || chatType == ChatType.CONFERENCE.type()) {//群聊、会议
                        where.eq("group_name", cube);
                        where.and();
                        where.eq("message_type", SXMessageType.Image.getType());
                    } else {
                        where.isNull("group_name");
                        where.and();
                        where.or(where.eq("sender", cube), where.eq("receiver", cube));
                        where.and();
                        where.eq("message_type", SXMessageType.Image.getType());
                    }
                    builder.orderBy("send_time", false);
                    subscriber.onNext(builder.query());
                    subscriber.onCompleted();
                } catch (SQLException e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Pages through a conversation, newest first. It orders by timestamp rather than send_time as
     * the other conversation lists do, and offset and limit cut the page from that order. With
     * currentRow 20 and limitRow 20, the query skips the 20 newest rows and returns the next 20,
     * or fewer at the end.
     */
    @Override
    public Observable<List<TbMessage>> queryMessageList(final String cube, final int chatType, final long currentRow, final long limitRow) {
        return Observable.create(new Observable.OnSubscribe<List<TbMessage>>() {
            @Override
            public void call(Subscriber<? super List<TbMessage>> subscriber) {
                try {
                    QueryBuilder<TbMessage, Long> builder = mDao.queryBuilder();

                    Where<TbMessage, Long> where = builder.where();
                    if (chatType == ChatType.GROUP_CHAT.type() || chatType == ChatType.CONFERENCE.type()) {//群聊、会议
                        where.eq("group_name", cube);
                    } else {
                        where.isNull("group_name");
                        where.and();
                        where.or(where.eq("sender", cube), where.eq("receiver", cube));
                    }
                    builder.orderBy("timestamp", false);
                    // SQL applies the offset before the limit whatever the call order here. A
                    // currentRow past the last row yields an empty list.
                    builder.offset(currentRow).limit(limitRow);

                    subscriber.onNext(builder.query());
                    subscriber.onCompleted();
                } catch (SQLException e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Lists one conversation's messages of the given messageType string, newest send_time first.
     * The type is compared by equality, so it must match the stored value exactly.
     */
    @Override
    public Observable<List<TbMessage>> queryMessageListByType(final String cube, final String messageType, final int chatType) {
        return Observable.create(new Observable.OnSubscribe<List<TbMessage>>() {
            @Override
            public void call(Subscriber<? super List<TbMessage>> subscriber) {
                try {
                    QueryBuilder<TbMessage, Long> builder = mDao.queryBuilder();

                    Where<TbMessage, Long> where = builder.where();
                    if (chatType == ChatType.GROUP_CHAT.type() || chatType == ChatType.CONFERENCE.type()) {//群聊、会议
                        where.eq("group_name", cube);
                        where.and();
                        where.eq("message_type", messageType);
                    } else {
                        where.isNull("group_name");
                        where.and();
                        where.eq("message_type", messageType);
                        where.and();
                        where.or(where.eq("sender", cube), where.eq("receiver", cube));
                    }
                    builder.orderBy("send_time", false);
                    subscriber.onNext(builder.query());
                    subscriber.onCompleted();
                } catch (SQLException e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Lists image and file messages from all conversations that were not sent by the current user,
     * with a further filter on file_path, newest timestamp first. No conversation filter applies
     * here.
     */
    @Override
    public Observable<List<TbMessage>> queryReceivedFileMessageList() {
        return Observable.create(new Observable.OnSubscribe<List<TbMessage>>() {
            @Override
            public void call(Subscriber<? super List<TbMessage>> subscriber) {
                try {
                    QueryBuilder<TbMessage, Long> builder = mDao.queryBuilder();

                    // The sender filter reads AppSettings.getUserInfo() at subscription time, so
                    // it uses whatever user info is held when the query runs. Rows with a null
                    // sender or file_path also drop out, since NOT IN is never true for NULL.
                    Where<TbMessage, Long> where = builder.where();
                    where.in("message_type", SXMessageType.Image.getType(), SXMessageType.File.getType());
                    where.and();
                    where.notIn("sender", AppSettings.getUserInfo().cube);
                    where.and();
                    where.notIn("file_path", "");
                    builder.orderBy("timestamp", false);
                    subscriber.onNext(builder.query());
                    subscriber.onCompleted();
                } catch (SQLException e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Searches one conversation's text messages whose content contains searchKey anywhere, newest
     * send_time first. For example, searchKey lo matches hello and lot.
     */
    @Override
    public Observable<List<TbMessage>> searchMessageList(final String cube, final int chatType, final String searchKey) {
        return Observable.create(new Observable.OnSubscribe<List<TbMessage>>() {
            @Override
            public void call(Subscriber<? super List<TbMessage>> subscriber) {
                try {
                    QueryBuilder<TbMessage, Long> builder = mDao.queryBuilder();
                    Where<TbMessage, Long> where = builder.where();
                    // searchKey goes into a LIKE pattern as %key%, so any % or _ it contains acts
                    // as a wildcard. A null searchKey becomes the literal text null through Java
                    // string concatenation.
                    if (chatType == ChatType.GROUP_CHAT.type() || chatType == ChatType.CONFERENCE.type()) {//群聊、会议
                        where.eq("group_name", cube);
                        where.and();
                        where.eq("message_type", SXMessageType.Text.getType());
                        where.and();
                        where.like("content", "%" + searchKey + "%");
                    } else {
                        where.isNull("group_name");
                        where.and();
                        where.or(where.eq("sender", cube), where.eq("receiver", cube));
                        where.and();
                        where.eq("message_type", SXMessageType.Text.getType());
                        where.and();
                        where.like("content", "%" + searchKey + "%");
                    }
                    builder.orderBy("send_time", false);
                    subscriber.onNext(builder.query());
                    subscriber.onCompleted();
                } catch (SQLException e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Deletes the one-to-one history between two users in both directions: rows from sender to
     * receiver and rows from receiver to sender, each only where group_name is null. Group
     * messages between them stay.
     */
    @Override
    public synchronized void deleteByCube(String sender, String receiver) {
        // 开启事务处理
        DatabaseConnection conn = null;
        try {
            conn = mDao.startThreadConnection();
            mDao.setAutoCommit(conn, false);
            DeleteBuilder<TbMessage, Long> builder = mDao.deleteBuilder();
            // The argument forms of and and or combine exactly the clauses passed to them. The
            // result is two AND groups of three clauses each, joined by OR.
            Where<TbMessage, Long> where = builder.where();
            where.or(
                    where.and(where.eq("sender", sender), where.eq("receiver", receiver), where.isNull("group_name")),
                    where.and(where.eq("sender", receiver), where.eq("receiver", sender), where.isNull("group_name"))
            );
            // Runs a single DELETE inside the transaction. Because both directions are matched,
            // deleteByCube(a, b) and deleteByCube(b, a) remove the same rows.
            builder.delete();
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
     * Removes every message whose group_name equals groupCube. Rows with a null group_name are
     * never matched, since = is not true for NULL.
     */
    @Override
    public synchronized void deleteByGroupCube(String groupCube) {
        // 开启事务处理
        DatabaseConnection conn = null;
        try {
            conn = mDao.startThreadConnection();
            mDao.setAutoCommit(conn, false);
            DeleteBuilder<TbMessage, Long> builder = mDao.deleteBuilder();
            Where<TbMessage, Long> where = builder.where();
            where.eq("group_name", groupCube);
            builder.delete();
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
     * Empties the message table. A DeleteBuilder with no where clause deletes every row, and it
     * stays inside a transaction, so a failure rolls back to the full table.
     */
    @Override
    public synchronized void deleteAll() {
        // 开启事务处理
        DatabaseConnection conn = null;
        try {
            conn = mDao.startThreadConnection();
            mDao.setAutoCommit(conn, false);

            DeleteBuilder<TbMessage, Long> deleteBuilder = mDao.deleteBuilder();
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
     * Deletes the rows whose serial_number equals sn. An unknown sn deletes nothing and raises no
     * error.
     */
    @Override
    public synchronized void deleteBySn(long sn) {
        // 开启事务处理
        DatabaseConnection conn = null;
        try {
            conn = mDao.startThreadConnection();
            mDao.setAutoCommit(conn, false);
            DeleteBuilder<TbMessage, Long> builder = mDao.deleteBuilder();
            Where<TbMessage, Long> where = builder.where();
            where.eq("serial_number", sn);
            builder.delete();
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
     * Looks up a message by serial number on the io scheduler. queryForFirst returns null when no
     * row matches, and that null is passed to onNext, so subscribers must handle it. If several
     * rows share the number, only the first one the database returns is emitted.
     */
    @Override
    public Observable<TbMessage> queryBySn(final long sn) {
        return Observable.create(new Observable.OnSubscribe<TbMessage>() {
            @Override
            public void call(Subscriber<? super TbMessage> subscriber) {
                try {
                    QueryBuilder<TbMessage, Long> builder = mDao.queryBuilder();
                    Where<TbMessage, Long> where = builder.where();
                    where.eq("serial_number", sn);
                    subscriber.onNext(builder.queryForFirst());
                    subscriber.onCompleted();
                } catch (SQLException e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io());
    }
}
