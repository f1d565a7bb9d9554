/*
 * ORMLite entity for tb_conference_user: each row links a conference id to a user id under a row
 * id that the database generates. ORMLite builds the rows it reads through the implicit
 * no-argument constructor.
 */
package com.garsavan.app.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tb_conference_user")
public class TbConferenceUser {

    @DatabaseField(generatedId = true)
    private long id;

    /**
     * Nothing here makes the conference-user pair unique, so the same pair can appear in several
     * rows.
     */
    @DatabaseField(canBeNull = false, columnName = "conference_id")
    private long conferenceId;

    @DatabaseField(canBeNull = false, columnName = "user_id")
    private long userId;

    public long getConferenceId() {
        return conferenceId;
    }

    public long getId() {
        return id;
    }

    public long getUserId() {
        return userId;
    }

    public void setConferenceId(long conferenceId) {
        this.conferenceId = conferenceId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "TbConferenceUser{" +
                "id=" + id +
                ", conferenceId=" + conferenceId +
                ", userId=" + userId +
                '}';
    }
}
