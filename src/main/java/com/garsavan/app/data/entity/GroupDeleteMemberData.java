package com.garsavan.app.data.entity;

import com.garsavan.app.base.BaseEntity;

import java.util.List;

/**
 * 移除群成员数据
 */

public class GroupDeleteMemberData extends BaseEntity {

    /**
     * 群ID
     */
    public long id;

    /**
     * 移除的群成员列表
     */
    public List<Long> remMembers;

    /**
     * 群Cube标识
     */
    public String cube;

    /**
     * 群头像
     */
    public String face;

    /**
     * 群成员列表
     */
    public List<GroupMember> members;

}
