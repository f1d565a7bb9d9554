/*
 * Reports a group after members were added: its ID, Cube string, face, the IDs just added and the
 * full member list. Unlike most entities here, it does not extend BaseEntity.
 */
package com.garsavan.app.data.entity;

import java.util.List;

/**
 * 描述：添加群成员数据
 */
public class GroupAddMemberData {

    /**
     * 群组ID
     */
    public long id;

    /**
     * 群组Cube标识
     */
    public String cube;

    /**
     * 群组头像
     */
    public String face;

    /**
     * 新添加的群成员ID列表
     */
    public List<Long> addMembers;

    /**
     * 群成员列表
     */
    public List<GroupMember> members;

    @Override
    public String toString() {
        return "GroupAddMemberData{" +
                "id=" + id +
                ", cube='" + cube + '\'' +
                ", face='" + face + '\'' +
                ", addMembers=" + addMembers +
                ", members=" + members +
                '}';
    }
}
