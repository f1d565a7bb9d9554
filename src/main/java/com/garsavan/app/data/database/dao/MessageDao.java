/*
 * Declares writes and reads on the message table. The reads return rx Observables, and most of
 * them filter by a from value and an int type.
 */
package com.garsavan.app.data.database.dao;

import com.garsavan.app.data.model.databasemodel.TbMessage;

import java.util.List;

import rx.Observable;

/**
 * 类描述：数据库对于Tb_Message表的一些方法接口
 */
public interface MessageDao {

    void add(TbMessage message);

    void update(TbMessage message);

    void updateStatus(long sn, int status);

    void deleteBySn(long sn);

    void deleteByCube(String from, String to);

    void deleteByGroupCube(String groupCube);

    void deleteAll();

    /**
     * offset and limit page through the results, so offset 0 with limit 20 asks for the first
     * twenty rows in the implementation's order.
     */
    Observable<List<TbMessage>> queryMessageList(String from, int type, long offset, long limit);

    Observable<List<TbMessage>> queryMessageListByType(String from, String key, int type);

    Observable<List<TbMessage>> queryFileMessageList(String from, int type);

    Observable<List<TbMessage>> queryImageMessageList(String from, int type);

    Observable<TbMessage> queryBySn(long sn);

    /**
     * The count is wrapped in an Observable like the list queries, so the caller gets it only
     * after subscribing.
     */
    Observable<Long> queryMessageCount(String from, int type);

    Observable<List<TbMessage>> searchMessageList(String from, int type, String key);

    Observable<List<TbMessage>> queryReceivedFileMessageList();
}
