/*
 * Maps one chat group to a row of the tb_group table through ORMLite annotations. It holds
 * identity columns, display data, three JSON-text columns and two per-user flags. It is plain data
 * with getters and setters, and nothing in it parses or checks the stored text.
 */
package com.garsavan.app.data.model.databasemodel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tb_group")
public class TbGroup extends TbBase {
    /**
     * group_id, group_cube and founder_id are marked NOT NULL. groupCube is the only object-typed
     * one of the three, so it must be set before a row is created.
     */
    @DatabaseField(canBeNull = false, columnName = "group_id")
    private long groupId;
    @DatabaseField(canBeNull = false, columnName = "group_cube")
    private String groupCube;
    @DatabaseField(canBeNull = false, columnName = "founder_id")
    private long founderId;              //创建人id

    @DatabaseField(columnName = "group_name")
    private String groupName;            //群名
    @DatabaseField(columnName = "group_face")
    private String groupFace; //群头像
    @DatabaseField(columnName = "create_timestamp")
    private long createTimestamp;       //创建时间
    /**
     * Has no comment in the field list and is stored and copied like createTimestamp, with no
     * value set automatically.
     */
    @DatabaseField(columnName = "update_timestamp")
    private long updateTimestamp;

    /**
     * The field membersJson maps to the column "group_members" (and managersJson to
     * "group_managers"), so queries must use the column names.
     */
    @DatabaseField(columnName = "group_members")
    private String membersJson;

    @DatabaseField(columnName = "qr_code")
    private String qrCode;

    /**
     * Notices are kept as raw text in a single column, so reading or changing one notice means
     * parsing and rewriting the whole string elsewhere.
     */
    @DatabaseField(columnName = "notices")
    private String noticesJson;
    /**
     * Both flags start false, so a newly built group is unmuted and not pinned until a setter
     * changes it.
     */
    @DatabaseField(columnName = "mute_notifications")
    private boolean muteNotifications = false;          //新消息提醒
    @DatabaseField(columnName = "sticky_on_top")
    private boolean stickyOnTop = false;               //聊天置顶
    /**
     * Holds only the local user's alias within the group, not the aliases of other members.
     */
    @DatabaseField(columnName = "my_alias")
    private String myAlias;              //我的群昵称
    @DatabaseField(columnName = "group_managers")
    private String managersJson;

    public long getCreateTimestamp() {
        return createTimestamp;
    }

    public long getFounderId() {
        return founderId;
    }

    public String getGroupCube() {
        return groupCube;
    }

    public String getGroupFace() {
        return groupFace;
    }

    public long getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getManagersJson() {
        return managersJson;
    }

    public String getMembersJson() {
        return membersJson;
    }

    public String getMyAlias() {
        return myAlias;
    }

    public String getNoticesJson() {
        return noticesJson;
    }

    public String getQrCode() {
        return qrCode;
    }

    public long getUpdateTimestamp() {
        return updateTimestamp;
    }

    /**
     * Uses the boolean "is" prefix. ORMLite maps the field, not this accessor.
     */
    public boolean isMuteNotifications() {
        return muteNotifications;
    }

    public boolean isStickyOnTop() {
        return stickyOnTop;
    }

    public void setCreateTimestamp(long createTimestamp) {
        this.createTimestamp = createTimestamp;
    }

    public void setFounderId(long founderId) {
        this.founderId = founderId;
    }

    public void setGroupCube(String groupCube) {
        this.groupCube = groupCube;
    }

    public void setGroupFace(String groupFace) {
        this.groupFace = groupFace;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setManagersJson(String managersJson) {
        this.managersJson = managersJson;
    }

    public void setMembersJson(String membersJson) {
        this.membersJson = membersJson;
    }

    public void setMuteNotifications(boolean muteNotifications) {
        this.muteNotifications = muteNotifications;
    }

    public void setMyAlias(String myAlias) {
        this.myAlias = myAlias;
    }

    public void setNoticesJson(String noticesJson) {
        this.noticesJson = noticesJson;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public void setStickyOnTop(boolean stickyOnTop) {
        this.stickyOnTop = stickyOnTop;
    }

    public void setUpdateTimestamp(long updateTimestamp) {
        this.updateTimestamp = updateTimestamp;
    }

    @Override
    public String toString() {
        return "TbGroup{" +
                ", groupId=" + groupId +
                ", groupCube='" + groupCube + '\'' +
                ", founderId=" + founderId +
                ", groupName='" + groupName + '\'' +
                ", groupFace='" + groupFace + '\'' +
                ", createTimestamp=" + createTimestamp +
                ", updateTimestamp=" + updateTimestamp +
                ", membersJson='" + membersJson + '\'' +
                ", qrCode='" + qrCode + '\'' +
                ", noticesJson='" + noticesJson + '\'' +
                ", muteNotifications=" + muteNotifications +
                ", stickyOnTop=" + stickyOnTop +
                ", myAlias='" + myAlias + '\'' +
                ", managersJson='" + managersJson + '\'' +
                '}';
    }

}
