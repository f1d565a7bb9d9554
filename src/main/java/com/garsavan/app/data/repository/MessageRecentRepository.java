/*
 * Local-only store of recent-conversation entries, mostly keyed by cube, with no network calls.
 * Reads map DAO rows to MessageRecentEntity through the mapper. Writes are synchronous DAO calls,
 * with the DAO fetched from DatabaseFactory at each use. One lazily created instance is shared
 * through getInstance.
 */
package com.garsavan.app.data.repository;

import com.garsavan.app.data.database.DatabaseFactory;
import com.garsavan.app.data.database.dao.MessageRecentDao;
import com.garsavan.app.data.model.databasemodel.TbMessageRecent;
import com.garsavan.app.data.model.mapper.MessageRecentEntityMapper;
import com.garsavan.app.data.model.remotemodel.MessageRecentEntity;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class MessageRecentRepository {

    private DatabaseFactory mDatabaseFactory = new DatabaseFactory();

    private MessageRecentEntityMapper mModelMapper = new MessageRecentEntityMapper();

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile MessageRecentRepository mInstance;

    private MessageRecentRepository() {
    }

    /**
     * The inner check under the lock stops two threads that both saw null from each creating an
     * instance.
     */
    public static MessageRecentRepository getInstance() {
        if (mInstance == null) {
            synchronized (MessageRecentRepository.class) {
                if (mInstance == null) {
                    mInstance = new MessageRecentRepository();
                }
            }
        }
        return mInstance;
    }

    private MessageRecentDao getDao() {
        return mDatabaseFactory.createMessageRecentDao();
    }

    public Observable<List<MessageRecentEntity>> queryAll() {
        return getDao().queryAll().map(new Func1<List<TbMessageRecent>, List<MessageRecentEntity>>() {
            @Override
            public List<MessageRecentEntity> call(List<TbMessageRecent> tbMessageRecents) {
                // An empty table emits null rather than an empty list, so callers must check for
                // null.
                return tbMessageRecents != null && tbMessageRecents.size() > 0 ? mModelMapper.convertFrom(tbMessageRecents) : null;
            }
        });
    }

    public Observable<MessageRecentEntity> queryByCube(String cube) {
        return getDao().queryByCube(cube).map(new Func1<TbMessageRecent, MessageRecentEntity>() {
            @Override
            public MessageRecentEntity call(TbMessageRecent tbMessageRecent) {
                // A cube with no row emits null.
                return tbMessageRecent == null ? null : mModelMapper.convertFrom(tbMessageRecent);
            }
        });
    }

    public void add(MessageRecentEntity recent) {
        TbMessageRecent tbRecent = mModelMapper.convertTo(recent);
        getDao().add(tbRecent);
    }

    public void deleteByCube(String cube) {
        getDao().deleteByCube(cube);
    }

    /**
     * updateContent, clearUnreadMessageNum and updateIsTop each change one field of the row for
     * the given cube through the DAO.
     */
    public void updateContent(String cube, String content) {
        getDao().updateContent(cube, content);
    }

    public void clearUnreadMessageNum(String cube) {
        getDao().clearUnreadMessageNum(cube);
    }

    public void updateIsTop(String cube, boolean isTop) {
        getDao().updateIsTop(cube, isTop);
    }

    /**
     * Removes every recent entry, not just one cube's.
     */
    public void deleteAll() {
        getDao().deleteAll();
    }
}
