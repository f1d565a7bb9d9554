/*
 * Holds one notice as public fields: noticeId, the text in content, publishId and a timestamp,
 * which toString prints with the content in quotes.
 */
package com.garsavan.app.data.model.remotemodel;

import com.garsavan.app.data.model.BaseModel;

/**
 * 远程数据 群公告实体
 */

public class GroupNoticeEntity extends BaseModel {
    public long noticeId;
    public String content;
    public long publishId;
    public long timestamp;

    @Override
    public String toString() {
        return "GroupNoticeEntity{" +
                "noticeId=" + noticeId +
                ", content='" + content + '\'' +
                ", publishId=" + publishId +
                ", timestamp=" + timestamp +
                '}';
    }
}
