/*
 * Describes one entry of a recent-messages list, with the string type choosing which kind of
 * conversation it is by comparison with MessageRecentType values.
 */
package com.garsavan.app.data.model.remotemodel;

import com.garsavan.app.data.model.BaseModel;
import com.garsavan.app.data.model.MessageRecentType;

/**
 * 远程数据 最新消息实体
 */

public class MessageRecentEntity extends BaseModel {
    public String type;
    public String title;
    public String content;
    public String icon;
    public long time;
    public String cube;
    public String senderId;
    public boolean isTop;
    public int unreadCount = 0;

    /**
     * Each of the three type checks calls equals on type, so type must be non-null before any of
     * them runs or a NullPointerException follows. A type matching none of the values answers
     * false to all three.
     */
    public boolean isSingleMessageType() {
        return type.equals(MessageRecentType.SingleMessage.getType());
    }

    public boolean isGroupMessageType() {
        return type.equals(MessageRecentType.GroupMessage.getType());
    }

    public boolean isConferenceMessageType() {
        return type.equals(MessageRecentType.ConferenceMessage.getType());
    }

    @Override
    public String toString() {
        return "MessageRecentEntity{" +
                "icon='" + icon + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", time=" + time +
                ", type='" + type + '\'' +
                ", userCube='" + cube + '\'' +
                ", senderId='" + senderId + '\'' +
                ", isTop=" + isTop +
                ", unreadCount=" + unreadCount +
                '}';
    }
}
