/*
 * ORMLite entity for tb_group_user: each row ties a user id to a group id, with an optional
 * per-group alias, under a row id that the database generates. ORMLite builds instances through
 * the implicit no-argument constructor.
 */
package com.garsavan.app.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tb_group_user")
public class TbGroupUser {

    /**
     * The database assigns this id on insert and ORMLite writes it back into the field; it is
     * unrelated to groupId and userId.
     */
    @DatabaseField(generatedId = true)
    private long id;

    /**
     * Nothing here makes the group-user pair unique, so the same user can appear in the same group
     * in several rows.
     */
    @DatabaseField(canBeNull = false, columnName = "group_id")
    private long groupId;

    @DatabaseField(canBeNull = false, columnName = "user_id")
    private long userId;

    /**
     * The only column without canBeNull=false, so a row may carry a null alias.
     */
    @DatabaseField(columnName = "group_user_alias")
    private String groupUserAlias;

    public long getGroupId() {
        return groupId;
    }

    public String getGroupUserAlias() {
        return groupUserAlias;
    }

    public long getId() {
        return id;
    }

    public long getUserId() {
        return userId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setGroupUserAlias(String groupUserAlias) {
        this.groupUserAlias = groupUserAlias;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "TbGroupUser{" +
                "id=" + id +
                ", groupId=" + groupId +
                ", userId=" + userId +
                ", groupUserAlias='" + groupUserAlias + '\'' +
                '}';
    }
}
