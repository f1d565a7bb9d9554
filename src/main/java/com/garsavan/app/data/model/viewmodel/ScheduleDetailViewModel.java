/*
 * Holds the full detail of one schedule: id, founder, status and type codes, subject, start, end,
 * create and update times, invitees in three forms, remind and repeat settings, attachments and
 * invitation statuses. Each field is public and also has a plain getter and setter, so either
 * route reaches the same value and none of them checks or converts anything. It holds the same
 * fields as ScheduleListViewModel and its toString formats them the same way.
 */
package com.garsavan.app.data.model.viewmodel;

import com.garsavan.app.data.model.remotemodel.InvitationStatus;
import com.garsavan.app.data.model.remotemodel.ScheduleAttachment;
import com.garsavan.app.data.model.remotemodel.ScheduleRemind;
import com.garsavan.app.data.model.remotemodel.ScheduleRepeat;
import com.garsavan.app.data.model.remotemodel.UserEntity;

import java.util.List;

public class ScheduleDetailViewModel {

    /**
     * Every numeric field starts at 0 and every reference field at null until set, so a freshly
     * built object has no schedule id and no lists.
     */
    public long scheduleId;
    public long founderId;
    public String founderName;
    public int status;
    public int type;
    public String subject;
    public long startTime;
    public long endTime;
    public long createTime;
    public long updateTime;
    /**
     * Invitees come in three lists: app users as UserEntity objects, plus plain strings in
     * mailMembers and mobileMembers; any of the three can still be null while the others are
     * filled.
     */
    public List<UserEntity> members;
    public List<String> mailMembers;
    public List<String> mobileMembers;
    public ScheduleRemind remind;
    public ScheduleRepeat repeat;
    public List<ScheduleAttachment> attachments;
    public List<InvitationStatus> invitationStatuses;

    public List<ScheduleAttachment> getAttachments() {
        return attachments;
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

    public List<InvitationStatus> getInvitationStatuses() {
        return invitationStatuses;
    }

    public List<String> getMailMembers() {
        return mailMembers;
    }

    public List<UserEntity> getMembers() {
        return members;
    }

    public List<String> getMobileMembers() {
        return mobileMembers;
    }

    public ScheduleRemind getRemind() {
        return remind;
    }

    public ScheduleRepeat getRepeat() {
        return repeat;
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

    /**
     * Stores the given list itself, not a copy, so later changes the caller makes to that list
     * show through getAttachments; the other list setters below behave the same way.
     */
    public void setAttachments(List<ScheduleAttachment> attachments) {
        this.attachments = attachments;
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

    public void setInvitationStatuses(List<InvitationStatus> invitationStatuses) {
        this.invitationStatuses = invitationStatuses;
    }

    public void setMailMembers(List<String> mailMembers) {
        this.mailMembers = mailMembers;
    }

    public void setMembers(List<UserEntity> members) {
        this.members = members;
    }

    public void setMobileMembers(List<String> mobileMembers) {
        this.mobileMembers = mobileMembers;
    }

    public void setRemind(ScheduleRemind remind) {
        this.remind = remind;
    }

    public void setRepeat(ScheduleRepeat repeat) {
        this.repeat = repeat;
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

    /**
     * Lists and nested objects print through their own toString and a null one prints as null; the
     * text starts with Schedule{, as in ScheduleListViewModel, so log text from the two classes
     * looks alike.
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
