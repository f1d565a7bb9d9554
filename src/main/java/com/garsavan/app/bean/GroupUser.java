/*
 * Serializable link between a group id and a User, with that user's alias in the group; it
 * inherits SortModel's sortLetters and number fields, which are serialized along with its own.
 */
package com.garsavan.app.bean;

import java.io.Serializable;

public class GroupUser extends SortModel implements Serializable {

    private long groupId;
    private User groupUser;
    private String groupUserAlias;

    public long getGroupId() {
        return groupId;
    }

    public User getGroupUser() {
        return groupUser;
    }

    public String getGroupUserAlias() {
        return groupUserAlias;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setGroupUser(User groupUser) {
        this.groupUser = groupUser;
    }

    public void setGroupUserAlias(String groupUserAlias) {
        this.groupUserAlias = groupUserAlias;
    }
}
