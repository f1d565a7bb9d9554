/*
 * One group notice, holding its ID, text, publisher ID and publish time as public fields; the time
 * is a long number, and toString prints all four.
 */
package com.garsavan.app.data.entity;

import com.garsavan.app.base.BaseEntity;

/**
 * 群组公告实体
 */
public class GroupNotice extends BaseEntity {
    /**
     * 公告ID
     */
    public long noticeId;

    /**
     * 公告内容
     */
    public String content;

    /**
     * 公告发布者ID
     */
    public long publishId;

    /**
     * 公告发布时间
     */
    public long timestamp;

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
