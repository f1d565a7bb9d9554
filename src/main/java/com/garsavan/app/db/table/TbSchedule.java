/*
 * Maps one row of the tb_schedule table through ORMLite annotations. Each private field is bound
 * to the column named in its @DatabaseField, and ORMLite fills or reads those fields when a DAO
 * loads or stores an instance. Members, invitation state, reminders, repeat rules and attachments
 * are held as raw JSON strings. This class neither parses nor validates them, so any reader must
 * decode them itself. The getters and setters only copy values in and out, and toString prints
 * every mapped field.
 */
package com.garsavan.app.db.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName="tb_schedule")
public class TbSchedule extends TbBase {
	/**
	 * Marked canBeNull = false, so the column is created NOT NULL. Because it is a primitive long
	 * it is never null in Java, and an unset id is stored as 0 rather than rejected.
	 */
	@DatabaseField(canBeNull = false, columnName = "schedule_id")
	private long scheduleId;

	@DatabaseField(canBeNull = false, columnName = "founder_id")
	private long founderId;

	@DatabaseField(columnName = "founder_name")
	private String founderName;

	@DatabaseField(columnName = "status")
	private int status;

	/**
	 * No canBeNull is given, so this column and the other String columns accept null. A null
	 * string is stored as SQL NULL and comes back as null, not as an empty JSON document.
	 */
	@DatabaseField(columnName = "invitation_status_json")
	private String invitationStatusJson;

	@DatabaseField(columnName = "type")
	private int type;

	@DatabaseField(columnName = "subject")
	private String subject;

	/**
	 * Start and end are independent columns: nothing here requires endTime to be at or after
	 * startTime, and both default to 0 when never set.
	 */
	@DatabaseField(columnName = "start_time")
	private long startTime;

	@DatabaseField(columnName = "end_time")
	private long endTime;

	@DatabaseField(columnName = "create_time")
	private long createTime;

	@DatabaseField(columnName = "update_time")
	private long updateTime;

	/**
	 * Three separate member lists are kept, each as its own JSON string, and nothing in this class
	 * keeps them consistent with each other.
	 */
	@DatabaseField(columnName = "members_json")
	private String membersJson;

	@DatabaseField(columnName = "mail_members_json")
	private String mailMembersJson;

	@DatabaseField(columnName = "mobile_members_json")
	private String mobileMembersJson;

	@DatabaseField(columnName = "remind_json")
	private String remindJson;

	@DatabaseField(columnName = "repeat_json")
	private String repeatJson;

	@DatabaseField(columnName = "attachments_json")
	private String attachmentsJson;

	public long getScheduleId() {
		return scheduleId;
	}

	public void setScheduleId(long scheduleId) {
		this.scheduleId = scheduleId;
	}

	public long getFounderId() {
		return founderId;
	}

	public void setFounderId(long founderId) {
		this.founderId = founderId;
	}

	public String getFounderName() {
		return founderName;
	}

	public void setFounderName(String founderName) {
		this.founderName = founderName;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getInvitationStatusJson() {
		return invitationStatusJson;
	}

	public void setInvitationStatusJson(String invitationStatusJson) {
		this.invitationStatusJson = invitationStatusJson;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public String getMembersJson() {
		return membersJson;
	}

	public void setMembersJson(String membersJson) {
		this.membersJson = membersJson;
	}

	public String getMailMembersJson() {
		return mailMembersJson;
	}

	public void setMailMembersJson(String mailMembersJson) {
		this.mailMembersJson = mailMembersJson;
	}

	public String getMobileMembersJson() {
		return mobileMembersJson;
	}

	public void setMobileMembersJson(String mobileMembersJson) {
		this.mobileMembersJson = mobileMembersJson;
	}

	public String getRemindJson() {
		return remindJson;
	}

	public void setRemindJson(String remindJson) {
		this.remindJson = remindJson;
	}

	public String getRepeatJson() {
		return repeatJson;
	}

	public void setRepeatJson(String repeatJson) {
		this.repeatJson = repeatJson;
	}

	public String getAttachmentsJson() {
		return attachmentsJson;
	}

	public void setAttachmentsJson(String attachmentsJson) {
		this.attachmentsJson = attachmentsJson;
	}

	@Override
	public String toString() {
		// Each String field is wrapped in single quotes, so a null field prints as 'null', the
		// same as the four-letter text null. Numeric fields print bare, for example status=0 for a
		// never-set status.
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
