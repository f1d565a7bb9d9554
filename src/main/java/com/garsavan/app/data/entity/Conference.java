/*
 * Carries one conference as a mutable bean: identifiers, subject and password settings, the
 * presenter, and three member lists split by kind (app users, email strings, phone strings). It
 * also holds timing, state and attachments. Every field is public and also has a getter and setter
 * that read or write it directly with no checks or copies, so the object can be filled either
 * through fields or through the accessors. toString prints every field in declaration order.
 */
package com.garsavan.app.data.entity;

import com.garsavan.app.base.BaseEntity;

import java.util.List;

/**
 * 会议实体类
 */
public class Conference  extends BaseEntity {

    /**
     * conferenceId is a long here, whereas ConferenceArrangeData and ConferenceUpdateData keep it
     * as an int, so values copied from this class into those must fit in int range, up to
     * 2147483647.
     */
    public long conferenceId;              /** 会议ID */
    public int groupId;                    /** 所在群组ID */
    public int founderId;                  /** 会议召开人ID */
    public String cube;                    /** 会议 Cube 标识 */
    public String conNo;                   /** 会议号 */
    public String face;                    /** 头像 */
    public String qrCode;                  /** 二维码 */
    public String url;                     /** 链接 */

    public String subject;                 /** 主题 */
    /**
     * needPassword and password are set independently; nothing here clears password when
     * needPassword is false or requires one when it is true.
     */
    public boolean needPassword;           /** 是否需要密码 */
    public String password;                /** 密码 */

    /**
     * presenter uses the Presenter type, while ConferenceArrangeData uses its own PresenterEntity
     * plus a list of presenter IDs, so moving data between them needs explicit mapping.
     */
    public Presenter presenter;            /** 主持人 */
    public List<User> members;           /** 成员列表 */
    /**
     * mailMembers and mobileMembers are lists of strings here, whereas ConferenceArrangeData
     * stores each as one String.
     */
    public List<String> mailMembers;       /** 邮件成员 */
    public List<String> mobileMembers;     /** 电话成员 */

    /**
     * startTime is text and startTimestamp a number; each setter changes only its own field, so
     * callers updating the start must set both.
     */
    public String startTime;               /** 会议开始时间 */
    public long startTimestamp;             /** 开始时间戳 */
    public int howLong;                    /** 会议时长 */

    public int conState;                   /** 会议当前状态 */
    public long createTimestamp;            /** 会议创建时间戳 */
    public boolean open;                   /** 是否公开 */

    /**
     * updateTimestamp is an int while createTimestamp and startTimestamp are longs, so its getter
     * and setter take and return int.
     */
    public int updateTimestamp;            /** 更新时间戳 */
    public List<ConferenceAttachment> attachments;  /** 附件 */

    /**
     * Each list getter returns the stored reference, null until set, and each list setter stores
     * the caller's list itself, so later edits on either side are shared.
     */
    public List<ConferenceAttachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<ConferenceAttachment> attachments) {
        this.attachments = attachments;
    }

    public String getConNo() {
        return conNo;
    }

    public void setConNo(String conNo) {
        this.conNo = conNo;
    }

    public int getConState() {
        return conState;
    }

    public void setConState(int conState) {
        this.conState = conState;
    }

    public long getConferenceId() {
        return conferenceId;
    }

    public void setConferenceId(long conferenceId) {
        this.conferenceId = conferenceId;
    }

    public long getCreateTimestamp() {
        return createTimestamp;
    }

    public void setCreateTimestamp(long createTimestamp) {
        this.createTimestamp = createTimestamp;
    }

    public String getCube() {
        return cube;
    }

    public void setCube(String cube) {
        this.cube = cube;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public int getFounderId() {
        return founderId;
    }

    public void setFounderId(int founderId) {
        this.founderId = founderId;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getHowLong() {
        return howLong;
    }

    public void setHowLong(int howLong) {
        this.howLong = howLong;
    }

    public List<String> getMailMembers() {
        return mailMembers;
    }

    public void setMailMembers(List<String> mailMembers) {
        this.mailMembers = mailMembers;
    }

    public List<User> getMembers() {
        return members;
    }

    public void setMembers(List<User> members) {
        this.members = members;
    }

    public List<String> getMobileMembers() {
        return mobileMembers;
    }

    public void setMobileMembers(List<String> mobileMembers) {
        this.mobileMembers = mobileMembers;
    }

    public boolean isNeedPassword() {
        return needPassword;
    }

    public void setNeedPassword(boolean needPassword) {
        this.needPassword = needPassword;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Presenter getPresenter() {
        return presenter;
    }

    public void setPresenter(Presenter presenter) {
        this.presenter = presenter;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public int getUpdateTimestamp() {
        return updateTimestamp;
    }

    public void setUpdateTimestamp(int updateTimestamp) {
        this.updateTimestamp = updateTimestamp;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public void setStartTimestamp(long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    /**
     * Concatenates every field, calling toString on nested objects and lists; fields that are null
     * print as the word null.
     */
    @Override
    public String toString() {
        return "Conference{" +
                "conferenceId=" + conferenceId +
                ", groupId=" + groupId +
                ", founderId=" + founderId +
                ", cube='" + cube + '\'' +
                ", conNo='" + conNo + '\'' +
                ", face='" + face + '\'' +
                ", qrCode='" + qrCode + '\'' +
                ", url='" + url + '\'' +
                ", subject='" + subject + '\'' +
                ", needPassword=" + needPassword +
                ", password='" + password + '\'' +
                ", presenter=" + presenter +
                ", members=" + members +
                ", mailMembers=" + mailMembers +
                ", mobileMembers=" + mobileMembers +
                ", startTime='" + startTime + '\'' +
                ", startTimestamp=" + startTimestamp +
                ", howLong=" + howLong +
                ", conState=" + conState +
                ", createTimestamp=" + createTimestamp +
                ", open=" + open +
                ", updateTimestamp=" + updateTimestamp +
                ", attachments=" + attachments +
                '}';
    }
}
