/*
 * Holds a group's id, cube, face and member list, together with the ids of removed members; it
 * defines no methods.
 */
package com.garsavan.app.data.model.remotemodel;

import com.garsavan.app.data.model.BaseModel;

import java.util.List;

/**
 * 群删除成员(群删除成员，彻底将群成员从群中移除)
 */

public class GroupDeleteMemberData extends BaseModel {

    public long id;
    public String cube;
    public String face;
    public List<GroupMemberEntity> members;
    public List<Long> remMembers;

}
