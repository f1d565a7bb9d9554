/*
 * ORMLite entity for tb_group: each row holds a group's groupId and groupCube, founder, name,
 * face, two timestamps and a QR code. It also has mute and sticky flags, my alias, and three text
 * columns for the member, notice and manager lists. The fields are private, ORMLite fills them
 * from table columns, and instances are created through the no-argument constructor.
 */
package com.garsavan.app.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tb_group")
public class TbGroup {

    /**
     * ORMLite needs a no-argument constructor to create instances when reading rows; keep it if
     * any other constructor is added, because the implicit one would then be gone.
     */
    public TbGroup(){

    }

    /**
     * generatedId: the database assigns this local row id on insert, and ORMLite writes the value
     * back into the field; it is separate from groupId.
     */
    @DatabaseField(generatedId = true)
    private long id;

    /**
     * Marked required, but as a primitive long it can never be null; 0 is stored if setGroupId was
     * never called.
     */
    @DatabaseField(canBeNull = false, columnName = "group_id")
    private long groupId;

    /**
     * Required column: the table's NOT NULL constraint rejects an insert or update with a null
     * groupCube.
     */
    @DatabaseField(canBeNull = false, columnName = "group_cube")
    private String groupCube;

    //创建者ID
    @DatabaseField(canBeNull = false, columnName = "founder_id")
    private long founderId;

    /**
     * group_name and group_face have no canBeNull flag, so either may be null in a stored row.
     */
    @DatabaseField(columnName = "group_name")
    private String groupName;

    @DatabaseField(columnName = "group_face")
    private String groupFace;

    /**
     * Both timestamps are raw longs with no unit set here and default to 0.
     */
    @DatabaseField(columnName = "create_timestamp")
    private long createTimestamp;

    @DatabaseField(columnName = "update_timestamp")
    private long updateTimestamp;

    //群成员列表
    @DatabaseField(columnName = "group_members")
    private String membersJson;

    /**
     * Also nullable and stored exactly as given.
     */
    @DatabaseField(columnName = "qr_code")
    private String qrCode;

    //群公告
    @DatabaseField(columnName = "notices")
    private String noticesJson;

    //是否免打扰
    @DatabaseField(columnName = "mute_notifications")
    private boolean muteNotifications = false;

    //聊天置顶
    @DatabaseField(columnName = "sticky_on_top")
    private boolean stickyOnTop = false;

    //我在群中的昵称
    @DatabaseField(columnName = "my_alias")
    private String myAlias;

    //群管理员列表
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

    /**
     * Returns the stored text as is; this class never parses it into members, and it is null when
     * the column is NULL.
     */
    public String getMembersJson() {
        return membersJson;
    }

    /**
     * Both flags start false through their initializers, so a new TbGroup has both off until set.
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

    public void setMembersJson(String membersJson) {
        this.membersJson = membersJson;
    }

    public void setMuteNotifications(boolean muteNotifications) {
        this.muteNotifications = muteNotifications;
    }

    public void setStickyOnTop(boolean stickyOnTop) {
        this.stickyOnTop = stickyOnTop;
    }

    public long getUpdateTimestamp() {
        return updateTimestamp;
    }

    public long getId() {
        return id;
    }

    public void setUpdateTimestamp(long updateTimestamp) {
        this.updateTimestamp = updateTimestamp;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    /**
     * Like the members text, the notices and managers columns hold strings that this class never
     * parses or validates.
     */
    public String getNoticesJson() {
        return noticesJson;
    }

    public void setNoticesJson(String noticesJson) {
        this.noticesJson = noticesJson;
    }

    public String getMyAlias() {
        return myAlias;
    }

    public void setMyAlias(String myAlias) {
        this.myAlias = myAlias;
    }

    public String getManagersJson() {
        return managersJson;
    }

    public void setManagersJson(String managersJson) {
        this.managersJson = managersJson;
    }

    /**
     * Prints every column, including the full member, notice and manager strings, so the output
     * grows with those lists.
     */
    @Override
    public String toString() {
        return "TbGroup{" +
                "id=" + id +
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
