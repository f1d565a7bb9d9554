/*
 * Holds one meeting schedule as exchanged remotely: ids, founder, status and type codes, subject,
 * four times, invitee lists, reminder, repeat rule, attachments and per-participant invitation
 * statuses. Invitees come in three forms: UserEntity objects plus two lists of plain strings.
 * Every field is public and mirrored by a getter and setter that pass the stored value straight
 * through. toString nests the toString of every embedded object and list, so one call can print a
 * long tree.
 */
package com.garsavan.app.data.model.remotemodel;

import com.garsavan.app.data.model.BaseModel;

import java.util.List;

/**
 * 远程数据 会议日程
 */

public class Schedule extends BaseModel {
    public long scheduleId;
    public long founderId;
    public String founderName;
    public int status;
    public int type;
    public String subject;
    /**
     * startTime, endTime, createTime and updateTime are plain longs stored as given; the class
     * applies no ordering rule between them.
     */
    public long startTime;
    public long endTime;
    public long createTime;
    public long updateTime;
    /**
     * Each of the three invitee lists stays null until set, so code reading them has to check for
     * null before iterating.
     */
    public List<UserEntity> members;
    public List<String> mailMembers;
    public List<String> mobileMembers;

    /**
     * remind, repeat and attachments also default to null. ScheduleRemind.isRemind reports true
     * only when its remindTime list has a first entry that is not -1.
     */
    public ScheduleRemind remind;
    public ScheduleRepeat repeat;
    public List<ScheduleAttachment> attachments;

    /**
     * Each InvitationStatus carries a tenantId, so a participant's state is found by matching that
     * id; the list is neither keyed nor sorted here.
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

    /**
     * List getters return the schedule's own list, so changing the returned list changes this
     * schedule.
     */
    public List<UserEntity> getMembers() {
        return members;
    }

    /**
     * List setters keep the caller's reference without copying, so later edits by the caller show
     * up here too.
     */
    public void setMembers(List<UserEntity> members) {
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

    public List<InvitationStatus> getInvitationStatuses() {
        return invitationStatuses;
    }

    public void setInvitationStatuses(List<InvitationStatus> invitationStatuses) {
        this.invitationStatuses = invitationStatuses;
    }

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
