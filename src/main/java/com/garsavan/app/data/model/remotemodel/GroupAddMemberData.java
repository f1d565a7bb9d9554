/*
 * Holds the data of adding members to a group: the group id, cube and face, the ids that were
 * added, and the full member list. It does not extend BaseModel, and toString labels cube as
 * userCube.
 */
package com.garsavan.app.data.model.remotemodel;

import java.util.List;

/**
 * 群添加成员
 */

public class GroupAddMemberData {

    public long id;
    public String cube;
    public String face;
    public List<Long> addMembers;
    public List<GroupMemberEntity> members;

    @Override
    public String toString() {
        return "GroupAddMemberData{" +
                "id=" + id +
                ", userCube='" + cube + '\'' +
                ", face='" + face + '\'' +
                ", addMembers=" + addMembers +
                ", members=" + members +
                '}';
    }
}
