/*
 * Links one member id to a group id and carries that member's alias, all as public fields that
 * callers set directly.
 */
package com.garsavan.app.data.model.remotemodel;

import com.garsavan.app.data.model.BaseModel;

/**
 * 远程数据 群组成员实体
 */

public class GroupMemberEntity extends BaseModel {
    public long groupId;
    public long id;
    public String alias;

    @Override
    public String toString() {
        return "GroupMemberEntity{" +
                "groupId=" + groupId +
                ", id=" + id +
                ", alias='" + alias + '\'' +
                '}';
    }
}
