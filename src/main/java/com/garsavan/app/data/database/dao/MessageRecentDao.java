/*
 * Declares operations on the recent-message table, where each row is addressed by a cube or from
 * string. updateIsTop, updateContent and clearUnreadMessageNum each change one field without a
 * full update.
 */
package com.garsavan.app.data.database.dao;

import com.garsavan.app.data.model.databasemodel.TbMessageRecent;

import java.util.List;

import rx.Observable;

/**
 * 类描述：数据库对于Tb_Message_Recent表的一些方法接口
 */
public interface MessageRecentDao {

    void add(TbMessageRecent messageRecent);

    void update(TbMessageRecent messageRecent);

    void updateIsTop(String from, boolean isTop);

    void updateContent(String cube, String content);

    void deleteByCube(String from);

    void deleteAll();

    void clearUnreadMessageNum(String from);

    Observable<List<TbMessageRecent>> queryAll();


    Observable<TbMessageRecent> queryByCube(String cube);

}
