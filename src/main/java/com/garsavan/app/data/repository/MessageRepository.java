/*
 * Gives the app one shared entry point for storing and reading chat messages. Each method gets a
 * MessageDao from DatabaseFactory and delegates to it. Writes are synchronous. Adds and updates
 * convert a MessageEntity and status into a TbMessage row through MessageEntityMapper, and
 * queryMessageEntity maps a row back. The other queries return the DAO's RxJava Observables
 * unchanged, so their threading and timing come from the DAO. The constructor is private, so
 * callers go through getInstance.
 */
package com.garsavan.app.data.repository;

import com.garsavan.app.data.database.DatabaseFactory;
import com.garsavan.app.data.database.dao.MessageDao;
import com.garsavan.app.data.model.SXMessageStatus;
import com.garsavan.app.data.model.SXMessageType;
import com.garsavan.app.data.model.databasemodel.TbMessage;
import com.garsavan.app.data.model.mapper.MessageEntityMapper;

import cube.service.message.MessageEntity;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class MessageRepository {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile MessageRepository mInstance;

    private DatabaseFactory mDatabaseFactory;
    private MessageEntityMapper mModelMapper;

    private MessageRepository() {
        super();
        mDatabaseFactory = new DatabaseFactory();
        mModelMapper = new MessageEntityMapper();
    }

    /**
     * Creates the instance lazily; the second null check inside the lock stops two threads that
     * both saw null from each building one.
     */
    public static MessageRepository getInstance() {
        if (mInstance == null) {
            synchronized (MessageRepository.class) {
                if (mInstance == null) {
                    mInstance = new MessageRepository();
                }
            }
        }
        return mInstance;
    }

    /**
     * The factory is asked for a DAO on every call rather than one being kept in a field, so each
     * method uses whatever the factory returns at that moment.
     */
    private MessageDao getDao() {
        return mDatabaseFactory.createMessageDao();
    }

    /**
     * 删除所有消息
     */
    public void deleteAll() {
        getDao().deleteAll();
    }

    /**
     * 删除群所有消息
     * @param groupCube
     */
    public void deleteByGroupCube(String groupCube){
        getDao().deleteByGroupCube(groupCube);
    }

    /**
     * 删除单聊的消息
     *
     * @param cube
     */
    public void deleteByGroupCube(String groupCube, String cube) {
        // This overload delegates to the DAO's deleteByCube with both identifiers, unlike the
        // one-argument overload, which calls deleteByGroupCube.
        getDao().deleteByCube(groupCube, cube);
    }

    /**
     * 删除消息记录
     * @param sn
     */
    public void deleteBySn(long sn) {
        getDao().deleteBySn(sn);
    }

    /**
     * 添加消息
     *
     * @param messageEntity
     * @param status
     */
    public void add(MessageEntity messageEntity, SXMessageStatus status) {
        // Conversion runs before the DAO call, so an exception from the mapper leaves the database
        // untouched.
        TbMessage entity = mModelMapper.convertTo(messageEntity, status);
        getDao().add(entity);
    }

    /**
     * 文件类型查找
     *
     * @param cube
     * @param category
     * @return
     */
    public Observable<List<TbMessage>> queryFileMessageList(String cube, int category) {
        return getDao().queryFileMessageList(cube, category);
    }

    /**
     * 图片类型查找
     *
     * @param cube
     * @param category
     * @return
     */
    public Observable<List<TbMessage>> queryImageMessageList(String cube, int category) {
        return getDao().queryImageMessageList(cube, category);
    }

    /**
     * 根据sn查找消息
     *
     * @param sn
     * @return
     */
    public Observable<TbMessage> queryMessageBySn(long sn) {
        return getDao().queryBySn(sn);
    }

    /**
     * sn查找消息
     *
     * @param sn
     * @return
     */
    public Observable<MessageEntity> queryMessageEntity(long sn) {
        return queryMessageBySn(sn).map(new Func1<TbMessage, MessageEntity>() {
            @Override
            public MessageEntity call(TbMessage tbMessage) {
                // A null row is passed on as null instead of reaching the mapper, so subscribers
                // must handle a null MessageEntity whenever the DAO emits null.
                if (tbMessage == null) {
                    return null;
                }
                return mModelMapper.convertFrom(tbMessage);
            }
        });
    }

    /**
     * 获取指定某人某个会话的消息列表
     *
     * @param cube
     * @param category
     * @param start
     * @param count
     * @return
     */
    public Observable<List<TbMessage>> queryMessageList(String cube, int category, long start, long count) {
        // start and count are handed straight to the DAO for paging; nothing here checks their
        // range.
        return getDao().queryMessageList(cube, category, start, count);
    }

    /**
     * 获取指定某人某个会话,某个消息类型的消息列表
     *
     * @param cube
     * @param type
     * @param category
     * @return
     */
    public Observable<List<TbMessage>> queryMessageListByType(String cube, String type, int category) {
        return getDao().queryMessageListByType(cube, type, category);
    }

    public Observable<Long> queryMessageCount(String cube, int category) {
        return getDao().queryMessageCount(cube, category);
    }

    /**
     * 聊天消息搜索
     *
     * @param cube
     * @param category
     * @param searchStr
     * @return
     */
    public Observable<List<TbMessage>> searchMessageList(String cube, int category, String searchStr) {
        return getDao().searchMessageList(cube, category, searchStr);
    }

    /**
     * 更新消息
     *
     * @param messageEntity
     * @param status
     */
    public void update(MessageEntity messageEntity, SXMessageStatus status) {
        TbMessage entity = mModelMapper.convertTo(messageEntity, status);
        getDao().update(entity);
    }

    /**
     * 更新撤回的消息
     * @param messageEntity
     * @param msgContent
     * @param messageType
     */
    public void updateRecalledMessage(MessageEntity messageEntity, String msgContent, SXMessageType messageType) {
        // A recalled message is always stored as Success; after mapping, the content and type are
        // overwritten with the recall text and the type code of the given SXMessageType.
        TbMessage entity = mModelMapper.convertTo(messageEntity, SXMessageStatus.Success);
        entity.setContent(msgContent);
        entity.setMessageType(messageType.getType());
        getDao().update(entity);
    }

    /**
     * 更新消息状态
     *
     * @param sn
     * @param status
     */
    public void updateStatus(long sn, int status) {
        // Takes the status as a raw int and skips the mapper, unlike add and update, which take an
        // SXMessageStatus.
        getDao().updateStatus(sn, status);
    }
}
