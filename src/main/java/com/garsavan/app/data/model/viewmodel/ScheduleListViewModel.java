/*
 * Holds one schedule as an item of a schedule list, with the same fields, accessors and toString
 * layout as ScheduleDetailViewModel. Ids and times are long, status and type are int codes whose
 * meaning is set outside this class, and remind, repeat, attachments and invitation statuses are
 * objects from the remote model package. Getters and setters only read and assign, so nothing here
 * checks that endTime follows startTime or that the lists are non-null.
 */
package com.garsavan.app.data.model.viewmodel;

import com.garsavan.app.data.model.remotemodel.InvitationStatus;
import com.garsavan.app.data.model.remotemodel.ScheduleAttachment;
import com.garsavan.app.data.model.remotemodel.ScheduleRemind;
import com.garsavan.app.data.model.remotemodel.ScheduleRepeat;
import com.garsavan.app.data.model.remotemodel.UserEntity;

import java.util.List;

public class ScheduleListViewModel {

    /**
     * Like every numeric field here, this starts at 0 until set, so 0 is what an unfilled item
     * reports.
     */
    public long scheduleId;                             //日程id
    public long founderId;                              //创建人的id
    public String founderName;                          //创建人的名称
    public int status;                                  //状态
    public int type;                                    //类型
    public String subject;                              //日程主题
    public long startTime;                              //开始时间
    public long endTime;                                //结束时间
    public long createTime;                             //创建时间
    public long updateTime;                             //修改时间
    /**
     * members holds app users as UserEntity objects; mailMembers and mobileMembers hold plain
     * strings, and the three lists are kept apart with nothing here merging them.
     */
    public List<UserEntity> members;                    //参与人员
    public List<String> mailMembers;                    //邮件参与人员
    public List<String> mobileMembers;                  //手机号参与人员
    public ScheduleRemind remind;                       //提醒
    public ScheduleRepeat repeat;                       //重复
    public List<ScheduleAttachment> attachments;        //附件
    /**
     * Invitation statuses are stored as their own list, with no link enforced by this class to the
     * entries of members, so their order and length are left to whoever fills them.
     */
    public List<InvitationStatus> invitationStatuses;   //邀请状态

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
     * Assigns the caller's list directly, so the caller and this object share one list and later
     * changes on either side are seen by both; every list setter in this class works this way.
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
     * Each list and nested object is written through its own toString, a null prints as null, and
     * long times print as raw numbers; the Schedule{ prefix matches ScheduleDetailViewModel, so
     * log lines from the two look alike.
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
