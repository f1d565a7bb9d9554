/*
 * Holds one row of a recent-messages list: icon, title, sender, latest content and time, a pinned
 * flag in isTop, and an unread count. Every field is public and also has a plain getter and
 * setter, so both routes read and write the same storage. The three is…Type checks compare the
 * stored type string with the strings from MessageRecentType, so type must be set before any of
 * them is called.
 */
package com.garsavan.app.data.model.viewmodel;

import com.garsavan.app.data.model.BaseModel;
import com.garsavan.app.data.model.MessageRecentType;
import com.garsavan.app.data.model.remotemodel.UserEntity;

public class MessageRecentViewModel extends BaseModel {

    //头像
    public String icon;

    public String title;

    public String content;

    public long time;

    public String type;

    public String cube;

    public UserEntity sender;

    public boolean isTop;

    /**
     * Starts at 0, so a row built without a call to setUnreadCount reports no unread messages.
     */
    public int unreadCount = 0;

    public String getContent() {
        return content;
    }

    public String getCube() {
        return cube;
    }

    public String getIcon() {
        return icon;
    }

    public boolean getIsTop() {
        return isTop;
    }

    public UserEntity getSender() {
        return sender;
    }

    public long getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    /**
     * Calls equals on type itself, so a null type throws NullPointerException here and in the two
     * checks below; a type matching none of the three MessageRecentType values makes all three
     * return false.
     */
    public boolean isConferenceMessageType() {
        return type.equals(MessageRecentType.ConferenceMessage.getType());
    }

    public boolean isGroupMessageType() {
        return type.equals(MessageRecentType.GroupMessage.getType());
    }

    public boolean isSingleMessageType() {
        return type.equals(MessageRecentType.SingleMessage.getType());
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCube(String cube) {
        this.cube = cube;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIsTop(boolean isTop) {
        this.isTop = isTop;
    }

    public void setSender(UserEntity sender) {
        this.sender = sender;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    /**
     * Strings are quoted and numbers are not; a null field prints as null, and sender is written
     * through its own toString.
     */
    @Override
    public String toString() {
        return "MessageRecentViewModel{" +
                "icon='" + icon + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", time=" + time +
                ", type='" + type + '\'' +
                ", cube='" + cube + '\'' +
                ", sender=" + sender +
                ", isTop=" + isTop +
                ", unreadCount=" + unreadCount +
                '}';
    }

}
