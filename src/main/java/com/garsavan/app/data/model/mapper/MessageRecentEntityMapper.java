/*
 * Copies recent-conversation entries field by field between the TbMessageRecent row and
 * MessageRecentEntity, including pin state and unread count. Single conversions throw on null
 * input and otherwise log and return null on failure. The list overloads map each element in order
 * and keep a null for each failed one.
 */
package com.garsavan.app.data.model.mapper;

import com.ralverel.tools.util.Logger;
import com.garsavan.app.data.model.databasemodel.TbMessageRecent;
import com.garsavan.app.data.model.remotemodel.MessageRecentEntity;

import java.util.ArrayList;
import java.util.List;

/*
 *@description 最近消息转换类
 *
 */
public class MessageRecentEntityMapper {

    public MessageRecentEntityMapper(){

    }

    /**
     * Each value is copied unchanged with no parsing, and any exception is logged and turned into
     * a null result.
     */
    public MessageRecentEntity convertFrom(TbMessageRecent tbMessageRecent){
        if (tbMessageRecent==null){
            throw new IllegalArgumentException("TbMessageRecent can't be null!");
        }

        MessageRecentEntity entity=null;
        try {
            entity=new MessageRecentEntity();
            entity.icon=tbMessageRecent.getIcon();
            entity.title=tbMessageRecent.getTitle();
            entity.content=tbMessageRecent.getContent();
            entity.time=tbMessageRecent.getTime();
            entity.type=tbMessageRecent.getType();
            entity.cube=tbMessageRecent.getCube();
            entity.senderId = tbMessageRecent.getSenderId();
            entity.isTop = tbMessageRecent.getIsTop();
            entity.unreadCount = tbMessageRecent.getUnreadCount();
        }catch (Exception e){
            Logger.error("将MessageRecent转换为TbMessageRecent出错");
            e.printStackTrace();
            entity=null;
        }
        return entity;
    }

    /**
     * A null list throws NullPointerException from the loop, and an empty list gives an empty
     * result.
     */
    public List<MessageRecentEntity> convertFrom(List<TbMessageRecent> list){
        List<MessageRecentEntity> result=new ArrayList<MessageRecentEntity>();
        for (TbMessageRecent obj : list) {
            result.add(convertFrom(obj));
        }
        return result;
    }

    /**
     * Plain setter calls that mirror convertFrom field for field, so a new column must be added to
     * both methods to survive a round trip.
     */
    public TbMessageRecent convertTo(MessageRecentEntity messageRecent){
        if (messageRecent==null){
            throw new IllegalArgumentException("MessageRecentEntity can't be null!");
        }
        TbMessageRecent tbMessageRecent=null;
        try {
            tbMessageRecent=new TbMessageRecent();
            tbMessageRecent.setIcon(messageRecent.icon);
            tbMessageRecent.setTitle(messageRecent.title);
            tbMessageRecent.setContent(messageRecent.content);
            tbMessageRecent.setTime(messageRecent.time);
            tbMessageRecent.setType(messageRecent.type);
            tbMessageRecent.setCube(messageRecent.cube);
            tbMessageRecent.setSenderId(messageRecent.senderId);
            tbMessageRecent.setIsTop(messageRecent.isTop);
            tbMessageRecent.setUnreadCount(messageRecent.unreadCount);
        }catch (Exception e){
            Logger.error("将MessageRecent转换为TbMessageRecent出错");
            e.printStackTrace();
            tbMessageRecent=null;
        }
        return tbMessageRecent;
    }

    /**
     * One output slot per input element, with null where that element's conversion failed.
     */
    public List<TbMessageRecent> convertTo(List<MessageRecentEntity> list){
        List<TbMessageRecent> result=new ArrayList<TbMessageRecent>();
        for (MessageRecentEntity obj : list) {
            result.add(convertTo(obj));
        }
        return result;
    }

}
