/*
 * Mutable holder for conference data used when a conference is created, with public fields plus
 * getter/setter pairs. It declares the same fields as ConferenceDetailViewModel without extending
 * it, so the two classes share no code, and a field added to one does not appear in the other.
 * Getters and setters pass references through, so lists read from it are the live stored lists.
 * toString labels the object "ConferenceEntity".
 */
package com.garsavan.app.data.model.viewmodel;

import com.garsavan.app.data.model.remotemodel.ConferenceAttachment;
import com.garsavan.app.data.model.remotemodel.Presenter;
import com.garsavan.app.data.model.remotemodel.UserEntity;

import java.util.List;

public class CreateConferenceViewModel {
    /**
     * conferenceId is a long while groupId and founderId are int; all three start at 0 until set,
     * and nothing here checks them.
     */
    public long conferenceId;
    public int groupId;
    public int founderId;
    public String cube;
    public String conNo;
    public String face;
    public String qrCode;
    public String url;
    public String subject;
    /**
     * needPassword does not gate password: both setters accept any value independently, so the
     * model can hold a password while needPassword is false.
     */
    public boolean needPassword;
    public String password;

    public Presenter presenter;
    /**
     * members, mailMembers and mobileMembers are separate lists that may each be null. No method
     * merges them or checks whether the same person appears in more than one.
     */
    public List<UserEntity> members;
    public List<String> mailMembers;
    public List<String> mobileMembers;

    /**
     * The String startTime and the long startTimestamp are independent values for the start;
     * setting one leaves the other unchanged.
     */
    public String startTime;
    public long startTimestamp;
    public int howLong;
    public int conState;
    public long createTimestamp;
    public boolean open;
    /**
     * updateTimestamp is an int, unlike the long createTimestamp and startTimestamp, and
     * setUpdateTimestamp accepts only an int.
     */
    public int updateTimestamp;

    /**
     * Stored by reference, so adding to the list returned by getAttachments changes this model
     * directly.
     */
    public List<ConferenceAttachment> attachments;

    public List<ConferenceAttachment> getAttachments() {
        return attachments;
    }

    public String getConNo() {
        return conNo;
    }

    public int getConState() {
        return conState;
    }

    public long getConferenceId() {
        return conferenceId;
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

    public List<String> getMailMembers() {
        return mailMembers;
    }

    public List<UserEntity> getMembers() {
        return members;
    }

    public List<String> getMobileMembers() {
        return mobileMembers;
    }

    public String getPassword() {
        return password;
    }

    public Presenter getPresenter() {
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

    public boolean isNeedPassword() {
        return needPassword;
    }

    public boolean isOpen() {
        return open;
    }

    public void setAttachments(List<ConferenceAttachment> attachments) {
        this.attachments = attachments;
    }

    public void setConNo(String conNo) {
        this.conNo = conNo;
    }

    public void setConState(int conState) {
        this.conState = conState;
    }

    public void setConferenceId(long conferenceId) {
        this.conferenceId = conferenceId;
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

    public void setMailMembers(List<String> mailMembers) {
        this.mailMembers = mailMembers;
    }

    /**
     * Keeps the caller's list, so additions the caller makes later appear in this model without
     * another set call.
     */
    public void setMembers(List<UserEntity> members) {
        this.members = members;
    }

    public void setMobileMembers(List<String> mobileMembers) {
        this.mobileMembers = mobileMembers;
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

    public void setPresenter(Presenter presenter) {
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

    @Override
    public String toString() {
        // Unlike ConferenceDetailViewModel, this prints under "ConferenceEntity" and shows url as
        // fileUrl; cube still appears as userCube, and null fields print as "null".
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
