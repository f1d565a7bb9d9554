/*
 * Maps one schedule row of the ORMLite table tb_schedule onto a plain bean, with one annotated
 * field per column and a getter and setter for each. Ids, status, type and the four timestamps are
 * stored as numbers. The invitation status, the three invitee lists, reminders, repeat rules and
 * attachments are each held as a single JSON text column, which this class stores and returns
 * without parsing. Callers must build that JSON before calling the setters and parse it after
 * calling the getters. Nothing here checks that the text is valid JSON or that fields agree with
 * each other, and toString prints every column.
 */
package com.garsavan.app.data.model.databasemodel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite reads these annotations by reflection, and each columnName decides which table column a
 * field is read from and written to. Renaming a Java field is therefore harmless, but editing a
 * columnName moves the field to another column. ORMLite also needs a no-argument constructor,
 * which this class gets implicitly because it declares none.
 */
@DatabaseTable(tableName = "tb_schedule")
public class TbSchedule extends TbBase {
    /**
     * canBeNull = false puts a NOT NULL constraint on the column. Because the field is a primitive
     * long it can never hold null, so an id that was never set is written as 0 rather than
     * rejected.
     */
    @DatabaseField(canBeNull = false, columnName = "schedule_id")
    private long scheduleId;      //日程Id

    @DatabaseField(canBeNull = false, columnName = "founder_id")
    private long founderId;       //发起人ID

    @DatabaseField(columnName = "founder_name")
    private String founderName;     //发起人名字

    /**
     * Status and type are bare ints; this class gives their values no meaning and does no range
     * check.
     */
    @DatabaseField(columnName = "status")
    private int status;      //日程状态

    /**
     * Kept as raw JSON text; the column allows nulls, so a null string is stored as SQL NULL.
     */
    @DatabaseField(columnName = "invitation_status_json")
    private String invitationStatusJson;  //邀请状态json

    @DatabaseField(columnName = "type")
    private int type;        //日程类型

    @DatabaseField(columnName = "subject")
    private String subject;     //日程主题

    /**
     * Start and end are independent longs with no check that start comes before end; a value that
     * was never set persists as 0.
     */
    @DatabaseField(columnName = "start_time")
    private long startTime;     //开始时间，时间戳

    @DatabaseField(columnName = "end_time")
    private long endTime;       //结束时间，时间戳

    @DatabaseField(columnName = "create_time")
    private long createTime;        //创建时间，时间戳

    @DatabaseField(columnName = "update_time")
    private long updateTime;        //更新时间，时间戳

    /**
     * Each list is one serialized string per row, so changing a single invitee or reminder means
     * rebuilding the whole JSON text and setting it again.
     */
    @DatabaseField(columnName = "members_json")
    private String membersJson;      //邀请对象列表，json

    @DatabaseField(columnName = "mail_members_json")
    private String mailMembersJson;    //邮件邀请对象的email列表，json

    @DatabaseField(columnName = "mobile_members_json")
    private String mobileMembersJson;     //短信邀请对象的电话列表，json

    @DatabaseField(columnName = "remind_json")
    private String remindJson;        //提醒，json

    @DatabaseField(columnName = "repeat_json")
    private String repeatJson;      //重复类型，json

    @DatabaseField(columnName = "attachments_json")
    private String attachmentsJson;   //附件列表，json


    public String getAttachmentsJson() {
        return attachmentsJson;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getFounderId() {
        return founderId;
    }

    public String getFounderName() {
        return founderName;
    }

    public String getInvitationStatusJson() {
        return invitationStatusJson;
    }

    public String getMailMembersJson() {
        return mailMembersJson;
    }

    public String getMembersJson() {
        return membersJson;
    }

    public String getMobileMembersJson() {
        return mobileMembersJson;
    }

    public String getRemindJson() {
        return remindJson;
    }

    public String getRepeatJson() {
        return repeatJson;
    }

    public long getScheduleId() {
        return scheduleId;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getStatus() {
        return status;
    }

    public String getSubject() {
        return subject;
    }

    public int getType() {
        return type;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setAttachmentsJson(String attachmentsJson) {
        this.attachmentsJson = attachmentsJson;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setFounderId(long founderId) {
        this.founderId = founderId;
    }

    public void setFounderName(String founderName) {
        this.founderName = founderName;
    }

    public void setInvitationStatusJson(String invitationStatusJson) {
        this.invitationStatusJson = invitationStatusJson;
    }

    public void setMailMembersJson(String mailMembersJson) {
        this.mailMembersJson = mailMembersJson;
    }

    public void setMembersJson(String membersJson) {
        this.membersJson = membersJson;
    }

    public void setMobileMembersJson(String mobileMembersJson) {
        this.mobileMembersJson = mobileMembersJson;
    }

    public void setRemindJson(String remindJson) {
        this.remindJson = remindJson;
    }

    public void setRepeatJson(String repeatJson) {
        this.repeatJson = repeatJson;
    }

    public void setScheduleId(long scheduleId) {
        this.scheduleId = scheduleId;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public String toString() {
        // Built by plain concatenation, so a null String field shows as null inside the quotes.
        // The JSON columns are printed in full, so the output grows with the size of the stored
        // lists.
        return "TbSchedule{" +
                "scheduleId=" + scheduleId +
                ", founderId=" + founderId +
                ", founderName='" + founderName + '\'' +
                ", status=" + status +
                ", invitationStatusJson='" + invitationStatusJson + '\'' +
                ", type=" + type +
                ", subject='" + subject + '\'' +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", createTime=" + createTime +
                ", updateTime=" + updateTime +
                ", membersJson='" + membersJson + '\'' +
                ", mailMembersJson='" + mailMembersJson + '\'' +
                ", mobileMembersJson='" + mobileMembersJson + '\'' +
                ", remindJson='" + remindJson + '\'' +
                ", repeatJson='" + repeatJson + '\'' +
                ", attachmentsJson='" + attachmentsJson + '\'' +
                '}';
    }
}
