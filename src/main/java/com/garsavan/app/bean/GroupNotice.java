/*
 * Serializable record of one group notice: its id, text, the id of whoever published it and a
 * timestamp, all plain fields read and written through accessors.
 */
package com.garsavan.app.bean;

import java.io.Serializable;

public class GroupNotice implements Serializable {

    private long noticeId;
    private String content;
    /**
     * Only a raw id; nothing here ties it to a User or checks that one exists.
     */
    private long publishId;
    /**
     * Stored as a raw long; this class applies no unit or time zone to it.
     */
    private long timestamp;

    public String getContent() {
        return content;
    }

    public long getNoticeId() {
        return noticeId;
    }

    public long getPublishId() {
        return publishId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setNoticeId(long noticeId) {
        this.noticeId = noticeId;
    }

    public void setPublishId(long publishId) {
        this.publishId = publishId;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return "GroupNotice{" +
                "noticeId=" + noticeId +
                ", content='" + content + '\'' +
                ", publishId=" + publishId +
                ", timestamp=" + timestamp +
                '}';
    }
}
