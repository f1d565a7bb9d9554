/*
 * Describes one schedule entry: ids, founder, status and type codes, subject, four long time
 * values, and the attached member lists, reminder, repetition, attachments and per-tenant
 * invitation statuses. Fields are public and also exposed through plain getters and setters that
 * neither copy nor check, so a list passed to a setter or returned by a getter is the same object
 * the schedule holds, and changes to it show in the schedule.
 */
package com.garsavan.app.data.entity;

import com.garsavan.app.base.BaseEntity;

import java.util.List;

public class Schedule extends BaseEntity {

    /**
     * Primitive id, so an unset schedule reports 0 rather than null.
     */
    public long scheduleId;
    public long founderId;
    public String founderName;
    public int status;
    public int type;
    public String subject;
    /**
     * Start and end times are plain longs set independently; nothing here ties endTime to
     * startTime, so callers keep their order.
     */
    public long startTime;
    public long endTime;
    public long createTime;
    public long updateTime;

    /**
     * Invitees are kept in three separate lists, User objects in members and plain strings in
     * mailMembers and mobileMembers; none is initialised, so each stays null until assigned.
     */
    public List<User> members;
    public List<String> mailMembers;
    public List<String> mobileMembers;
    /**
     * remind and repeat are single nested objects that stay null until assigned.
     */
    public ScheduleRemind remind;
    public ScheduleRepeat repeat;
    public List<ScheduleAttachment> attachments;
    /**
     * One entry per invitation, each carrying a tenantId, status code and timestamp, independent
     * of the schedule-level status field.
     */
    public List<InvitationStatus> invitationStatuses;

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

    public List<User> getMembers() {
        return members;
    }

    public void setMembers(List<User> members) {
        this.members = members;
    }

    public List<String> getMailMembers() {
        return mailMembers;
    }

    public void setMailMembers(List<String> mailMembers) {
        this.mailMembers = mailMembers;
    }

    public List<String> getMobileMembers() {
        return mobileMembers;
    }

    public void setMobileMembers(List<String> mobileMembers) {
        this.mobileMembers = mobileMembers;
    }

    public ScheduleRemind getRemind() {
        return remind;
    }

    public void setRemind(ScheduleRemind remind) {
        this.remind = remind;
    }

    public ScheduleRepeat getRepeat() {
        return repeat;
    }

    public void setRepeat(ScheduleRepeat repeat) {
        this.repeat = repeat;
    }

    public List<ScheduleAttachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<ScheduleAttachment> attachments) {
        this.attachments = attachments;
    }

    /**
     * Returns the held list itself, not a copy.
     */
    public List<InvitationStatus> getInvitationStatuses() {
        return invitationStatuses;
    }

    public void setInvitationStatuses(List<InvitationStatus> invitationStatuses) {
        this.invitationStatuses = invitationStatuses;
    }

    /**
     * Prints every field, passing nested objects and lists to their own toString, so the output
     * grows with member and attachment counts and null references print as null.
     */
    @Override
    public String toString() {
        return "Schedule{" +
                "scheduleId=" + scheduleId +
                ", founderId=" + founderId +
                ", founderName='" + founderName + '\'' +
                ", status=" + status +
                ", type=" + type +
                ", subject='" + subject + '\'' +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", createTime=" + createTime +
                ", updateTime=" + updateTime +
                ", members=" + members +
                ", mailMembers=" + mailMembers +
                ", mobileMembers=" + mobileMembers +
                ", remind=" + remind +
                ", repeat=" + repeat +
                ", attachments=" + attachments +
                ", invitationStatuses=" + invitationStatuses +
                '}';
    }
}
