/*
 * One member entry of a group, holding the group ID, the member ID and that member's alias within
 * the group as public fields printed by toString.
 */
package com.garsavan.app.data.entity;

import com.garsavan.app.base.BaseEntity;

/**
 * 群组成员实体
 */
public class GroupMember extends BaseEntity {

    /**
     * 群id
     */
    public long groupId;

    /**
     * 群成员id
     */
    public long id;

    /**
     * 群昵称
     */
    public String alias;

    @Override
    public String toString() {
        return "GroupMember{" +
                "groupId=" + groupId +
                ", id=" + id +
                ", alias='" + alias + '\'' +
                '}';
    }
}
