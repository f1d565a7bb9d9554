/*
 * Holds a full conference record in public fields, with getters and setters that add no checks. It
 * covers ids and join code, the presenter, three separate member lists (users, email addresses and
 * phone numbers), timing, state and attachments. Getters for list fields return the stored list
 * itself, so changes made through them alter this entity. toString prints every field but hides
 * the password value.
 */
package com.garsavan.app.data.model.remotemodel;

import com.garsavan.app.data.model.BaseModel;

import java.util.List;

/**
 * 会议实体
 */
public class ConferenceEntity extends BaseModel {

    /**
     * 会议Id
     */
    public long conferenceId;
    /**
     * 群组Id
     */
    public int groupId;
    /**
     * 创建者Id
     */
    public int founderId;
    /**
     * 公有云标识
     */
    public String cube;
    /**
     * 会议号
     */
    public String conNo;
    /**
     * 图标CUBE
     */
    public String face;
    /**
     * 入会二维码
     */
    public String qrCode;
    /**
     * 文件地址
     */
    public String url;
    /**
     * 主题
     */
    public String subject;
    /**
     * 是否需要密码(true:需要,false:不需要)
     */
    public boolean needPassword;
    /**
     * 会议密码
     */
    public String password;
    /**
     * 演讲者信息
     */
    public Presenter presenter;
    /**
     * 参与者
     */
    public List<UserEntity> members;
    /**
     * 参会人邮箱
     */
    public List<String> mailMembers;
    /**
     * 参会人电话
     */
    public List<String> mobileMembers;
    /**
     * 开始时间
     */
    public String startTime;
    /**
     * 开始时间戳
     */
    public long startTimestamp;
    /**
     * 会议时长
     */
    public int howLong;
    /**
     * 会议状态
     */
    public int conState;
    /**
     * 创建时间戳
     */
    public long createTimestamp;
    /**
     * 更新时间戳
     */
    public int updateTimestamp;
    /**
     * 是否公开空间
     */
    public boolean open;
    /**
     * 会议资料
     */
    public List<ConferenceAttachment> attachments;

    /**
     * This id is a long here, while ConferenceArrangeData and ConferenceUpdateData carry it as an
     * int, so copying between them needs a cast.
     */
    public long getConferenceId() {
        return conferenceId;
    }

    public int getGroupId() {
        return groupId;
    }

    public int getFounderId() {
        return founderId;
    }

    public String getCube() {
        return cube;
    }

    public String getConNo() {
        return conNo;
    }

    public String getFace() {
        return face;
    }

    public String getQrCode() {
        return qrCode;
    }

    public String getUrl() {
        return url;
    }

    public String getSubject() {
        return subject;
    }

    public boolean isNeedPassword() {
        return needPassword;
    }

    /**
     * Returns the password in plain form; only toString hides it.
     */
    public String getPassword() {
        return password;
    }

    public Presenter getPresenter() {
        return presenter;
    }

    /**
     * Returns the stored list, or null if it was never set.
     */
    public List<UserEntity> getMembers() {
        return members;
    }

    public List<String> getMailMembers() {
        return mailMembers;
    }

    public List<String> getMobileMembers() {
        return mobileMembers;
    }

    public String getStartTime() {
        return startTime;
    }

    /**
     * startTimestamp is stored separately from the startTime text, and setting one does not update
     * the other.
     */
    public long getStartTimestamp() {
        return startTimestamp;
    }

    public int getHowLong() {
        return howLong;
    }

    public int getConState() {
        return conState;
    }

    public long getCreateTimestamp() {
        return createTimestamp;
    }

    /**
     * The update time stamp is an int, while the creation time stamp is a long.
     */
    public int getUpdateTimestamp() {
        return updateTimestamp;
    }

    public boolean isOpen() {
        return open;
    }

    public List<ConferenceAttachment> getAttachments() {
        return attachments;
    }

    public void setConferenceId(long conferenceId) {
        this.conferenceId = conferenceId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setFounderId(int founderId) {
        this.founderId = founderId;
    }

    public void setCube(String cube) {
        this.cube = cube;
    }

    public void setConNo(String conNo) {
        this.conNo = conNo;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * Setting this flag does not touch password, and setPassword does not change the flag; callers
     * set the two separately.
     */
    public void setNeedPassword(boolean needPassword) {
        this.needPassword = needPassword;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPresenter(Presenter presenter) {
        this.presenter = presenter;
    }

    public void setMembers(List<UserEntity> members) {
        this.members = members;
    }

    public void setMailMembers(List<String> mailMembers) {
        this.mailMembers = mailMembers;
    }

    public void setMobileMembers(List<String> mobileMembers) {
        this.mobileMembers = mobileMembers;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    /**
     * Changes only the numeric start time; the startTime text is left as it was.
     */
    public void setStartTimestamp(long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public void setHowLong(int howLong) {
        this.howLong = howLong;
    }

    public void setConState(int conState) {
        this.conState = conState;
    }

    public void setCreateTimestamp(long createTimestamp) {
        this.createTimestamp = createTimestamp;
    }

    public void setUpdateTimestamp(int updateTimestamp) {
        this.updateTimestamp = updateTimestamp;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public void setAttachments(List<ConferenceAttachment> attachments) {
        this.attachments = attachments;
    }

    /**
     * For the password, null prints as "null" and any non-null value, even an empty one, prints as
     * "***". A log therefore shows whether a password is set but never its value. The output also
     * labels cube as userCube and url as fileUrl.
     */
    @Override
    public String toString() {
        return "ConferenceEntity{" +
                "conferenceId=" + conferenceId +
                ", groupId=" + groupId +
                ", founderId=" + founderId +
                ", userCube='" + cube + '\'' +
                ", conNo='" + conNo + '\'' +
                ", face='" + face + '\'' +
                ", qrCode='" + qrCode + '\'' +
                ", fileUrl='" + url + '\'' +
                ", subject='" + subject + '\'' +
                ", needPassword=" + needPassword +
                ", password='" + (password == null ? "null" : "***") + '\'' +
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
