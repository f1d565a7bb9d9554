/*
 * Serializable holder for a group member: the group's id, the member's id and an alias, with
 * toString printing all three for logging.
 */
package com.garsavan.app.bean;

import java.io.Serializable;

public class GroupMember implements Serializable {

    private long groupId;
    private long id;
    /**
     * Null until set; toString then prints it as alias='null'.
     */
    private String alias;

    public String getAlias() {
        return alias;
    }

    public long getGroupId() {
        return groupId;
    }

    public long getId() {
        return id;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "GroupMember{" +
                "groupId=" + groupId +
                ", id=" + id +
                ", alias='" + alias + '\'' +
                '}';
    }
}
