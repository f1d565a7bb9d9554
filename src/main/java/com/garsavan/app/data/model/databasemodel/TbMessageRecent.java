/*
 * Maps one entry of the recent-conversation list to a row of the tb_message_recent table through
 * ORMLite annotations. Each row holds a display snapshot (icon, title, last content, time) plus a
 * pinned flag and an unread counter. It has no logic beyond getters and setters, so updates such
 * as raising unreadCount are left to callers.
 */
package com.garsavan.app.data.model.databasemodel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tb_message_recent")
public class TbMessageRecent extends TbBase {
    @DatabaseField(columnName = "cube")
    private String cube;
    /**
     * Marked NOT NULL, so setType must be called before the row is created.
     */
    @DatabaseField(columnName = "type", canBeNull = false)
    private String type; //最近会话类型
    @DatabaseField(columnName = "sender_id")
    private String senderId; //发送者id
    /**
     * The accessors are named getIsTop and setIsTop rather than isTop. ORMLite maps the field
     * directly, so the accessor names do not affect storage.
     */
    @DatabaseField(columnName = "is_top")
    private boolean isTop = false; //是否为置顶
    /**
     * Starts at 0, so a new entry has no unread messages until a caller sets the count.
     */
    @DatabaseField(columnName = "unread_count")
    private int unreadCount = 0; //未读数量
    @DatabaseField(columnName = "icon")
    private String icon; //群组或个人头像
    @DatabaseField(columnName = "title")
    private String title; //名称
    @DatabaseField(columnName = "content")
    private String content; //最后一条消息的内容
    @DatabaseField(columnName = "time")
    private long time; //时间戳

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

    public String getSenderId() {
        return senderId;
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

    public void setSenderId(String senderId) {
        this.senderId = senderId;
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
     * Labels cube as "userCube", which does not match the field name.
     */
    @Override
    public String toString() {
        return "TbMessageRecent{" +
                "userCube='" + cube + '\'' +
                ", senderId='" + senderId + '\'' +
                ", icon='" + icon + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", time=" + time +
                ", type='" + type + '\'' +
                ", isTop=" + isTop +
                ", unreadCount=" + unreadCount +
                '}';
    }
}
