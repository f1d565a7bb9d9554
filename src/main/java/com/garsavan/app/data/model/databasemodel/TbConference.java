/*
 * Maps one conference to a row of the tb_conference table through ORMLite annotations, with one
 * column per field. It has no logic beyond plain getters and setters, so any consistency between
 * related fields is left to whoever fills the object. ORMLite builds instances through the
 * implicit no-argument constructor and reads and writes the annotated fields directly.
 */
package com.garsavan.app.data.model.databasemodel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tb_conference")
public class TbConference extends TbBase {
    /**
     * Each columnName fixes the SQL column that ORMLite reads and writes. Renaming the Java field
     * is harmless, but changing columnName stops the mapping from matching rows stored under the
     * old name.
     */
    @DatabaseField(columnName = "conference_id")
    private long conferenceId;    //会议id
    /**
     * Declared int here, while TbGroup stores its groupId as long, so moving a value from a group
     * into this field needs a narrowing cast.
     */
    @DatabaseField(columnName = "group_id")
    private int groupId;  //关联的群组id
    @DatabaseField(columnName = "founder_id")
    private int founderId;  //创建者id
    /**
     * canBeNull = true is also ORMLite's default, so cube, password and members are nullable in
     * the same way as the fields that leave the flag out.
     */
    @DatabaseField(canBeNull = true, columnName = "cube")
    private String cube;  //我的user cube
    @DatabaseField(columnName = "conference_no")
    private String conferenceNo;  //会议号
    @DatabaseField(columnName = "face")
    private String face;  //群头像
    @DatabaseField(columnName = "qr_code")
    private String qrCode;  //二维码
    /**
     * The column name "fileUrl" differs from the field name url. Queries must use "fileUrl", and
     * toString also prints this field under that label.
     */
    @DatabaseField(columnName = "fileUrl")
    private String url;  //图文

    @DatabaseField(columnName = "subject")
    private String subject;  //主题
    /**
     * Nothing here ties needPassword to password: setting it to false does not clear a stored
     * password, and setting it to true does not require one.
     */
    @DatabaseField(columnName = "need_password")
    private boolean needPassword;    //是否需要密码
    @DatabaseField(canBeNull = true, columnName = "password")
    private String password;  //如果需要密码，则存储密码

    @DatabaseField(columnName = "presenter")
    private String presenter;
    /**
     * members, mailMembersJson and mobileMembersJson are stored as raw text. This class never
     * parses or checks them, so their format is whatever the writer put in.
     */
    @DatabaseField(canBeNull = true, columnName = "members")
    private String members;
    @DatabaseField(columnName = "mail_members_json")
    private String mailMembersJson;  //邮箱联系人
    @DatabaseField(columnName = "mobile_members_json")
    private String mobileMembersJson;  //手机联系人

    /**
     * startTime (text) and startTimestamp (number) are stored separately, and neither setter
     * updates the other, so they can drift apart unless both are set together.
     */
    @DatabaseField(columnName = "start_time")
    private String startTime;   //会议开始时间
    @DatabaseField(columnName = "start_timestamp")
    private long startTimestamp; //会议开始时间戳
    /**
     * Read as 0 when never set, so a conference built without setHowLong carries a zero length.
     */
    @DatabaseField(columnName = "how_long")
    private int howLong;  //会议时长

    /**
     * A plain int whose meanings are not defined in this class. A new object reads 0 until
     * setConferenceState is called.
     */
    @DatabaseField(columnName = "conference_state")
    private int conferenceState;  //会议状态
    @DatabaseField(columnName = "create_timestamp")
    private long createTimestamp;  //创建时间
    @DatabaseField(columnName = "open")
    private boolean open;  //是否是开放式会议

    /**
     * Declared int, while createTimestamp is long, so the two timestamps have different ranges and
     * cannot be copied into each other without a cast.
     */
    @DatabaseField(columnName = "update_timestamp")
    private int updateTimestamp;

    public long getConferenceId() {
        return conferenceId;
    }

    public String getConferenceNo() {
        return conferenceNo;
    }

    public int getConferenceState() {
        return conferenceState;
    }

    public long getCreateTimestamp() {
        return createTimestamp;
    }

    public String getCube() {
        return cube;
    }

    public String getFace() {
        return face;
    }

    public int getFounderId() {
        return founderId;
    }

    public int getGroupId() {
        return groupId;
    }

    public int getHowLong() {
        return howLong;
    }

    public String getMailMembersJson() {
        return mailMembersJson;
    }

    public String getMembers() {
        return members;
    }

    public String getMobileMembersJson() {
        return mobileMembersJson;
    }

    public String getPassword() {
        return password;
    }

    public String getPresenter() {
        return presenter;
    }

    public String getQrCode() {
        return qrCode;
    }

    public String getStartTime() {
        return startTime;
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public String getSubject() {
        return subject;
    }

    public int getUpdateTimestamp() {
        return updateTimestamp;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Follows the boolean "is" prefix and reads needPassword. ORMLite maps the field itself, not
     * this accessor.
     */
    public boolean isNeedPassword() {
        return needPassword;
    }

    public boolean isOpen() {
        return open;
    }

    public void setConferenceId(long conferenceId) {
        this.conferenceId = conferenceId;
    }

    public void setConferenceNo(String conferenceNo) {
        this.conferenceNo = conferenceNo;
    }

    public void setConferenceState(int conferenceState) {
        this.conferenceState = conferenceState;
    }

    public void setCreateTimestamp(long createTimestamp) {
        this.createTimestamp = createTimestamp;
    }

    public void setCube(String cube) {
        this.cube = cube;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public void setFounderId(int founderId) {
        this.founderId = founderId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setHowLong(int howLong) {
        this.howLong = howLong;
    }

    public void setMailMembersJson(String mailMembersJson) {
        this.mailMembersJson = mailMembersJson;
    }

    public void setMembers(String members) {
        this.members = members;
    }

    public void setMobileMembersJson(String mobileMembersJson) {
        this.mobileMembersJson = mobileMembersJson;
    }

    public void setNeedPassword(boolean needPassword) {
        this.needPassword = needPassword;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPresenter(String presenter) {
        this.presenter = presenter;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setStartTimestamp(long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setUpdateTimestamp(int updateTimestamp) {
        this.updateTimestamp = updateTimestamp;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Labels cube as "userCube" and url as "fileUrl", so these log labels do not match the Java
     * field names.
     */
    @Override
    public String toString() {
        return "TbConference{" +
                "conferenceId=" + conferenceId +
                ", groupId=" + groupId +
                ", founderId=" + founderId +
                ", userCube='" + cube + '\'' +
                ", conferenceNo='" + conferenceNo + '\'' +
                ", face='" + face + '\'' +
                ", qrCode='" + qrCode + '\'' +
                ", fileUrl='" + url + '\'' +
                ", subject='" + subject + '\'' +
                ", needPassword=" + needPassword +
                ", password='" + password + '\'' +
                ", presenter='" + presenter + '\'' +
                ", members='" + members + '\'' +
                ", mailMembersJson='" + mailMembersJson + '\'' +
                ", mobileMembersJson='" + mobileMembersJson + '\'' +
                ", startTime='" + startTime + '\'' +
                ", startTimestamp=" + startTimestamp +
                ", howLong=" + howLong +
                ", conferenceState=" + conferenceState +
                ", createTimestamp=" + createTimestamp +
                ", open=" + open +
                ", updateTimestamp=" + updateTimestamp +
                '}';
    }
}
