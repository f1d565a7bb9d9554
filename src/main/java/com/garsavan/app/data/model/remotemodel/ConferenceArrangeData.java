/*
 * Carries the data of a newly booked conference as public fields, each with a plain getter and
 * setter that add no checks. Unlike most types in this package, it does not extend BaseModel. The
 * nested PresenterEntity holds one presenter's id and name, while presenters holds a separate list
 * of integer ids, and nothing keeps the two in step. Getters for list fields return the stored
 * list itself, so changing it through a getter changes this object.
 */
package com.garsavan.app.data.model.remotemodel;

import java.util.List;

/**
 * 新建预约
 */

public class ConferenceArrangeData {

    public String cacheGroup;
    public String cacheKey;
    /**
     * This id is an int here, while ConferenceEntity holds the conference id as a long, so copying
     * from the entity needs a cast.
     */
    public int conferenceId;
    public long createTimestamp;
    public String cube;
    public String face;
    public int founderId;
    public int groupId;
    public int howLong;
    public boolean needPassword;
    public boolean open;
    public String qrCode;
    /**
     * The start time is free text, and this class sets no format for it.
     */
    public String startTime;
    public String subject;
    /**
     * The update time stamp is an int, while createTimestamp is a long.
     */
    public int updateTimestamp;
    public String url;
    public List<Integer> presenters;
    public PresenterEntity presenter;
    public String conNo;
    public int conState;
    public List<UserEntity> members;
    /**
     * Mail and mobile members are single strings here, whereas ConferenceEntity keeps them as
     * lists; this class defines no separator.
     */
    public String mailMembers;
    public String mobileMembers;

    public String getCacheGroup() {
        return cacheGroup;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public int getConferenceId() {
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

    public boolean isNeedPassword() {
        return needPassword;
    }

    public boolean isOpen() {
        return open;
    }

    public String getQrCode() {
        return qrCode;
    }

    public String getStartTime() {
        return startTime;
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

    public String getConNo() {
        return conNo;
    }

    public int getConState() {
        return conState;
    }

    /**
     * Returns the stored list, or null if none was set.
     */
    public List<UserEntity> getMembers() {
        return members;
    }

    public PresenterEntity getPresenter() {
        return presenter;
    }

    public List<Integer> getPresenters() {
        return presenters;
    }

    public void setCacheGroup(String cacheGroup) {
        this.cacheGroup = cacheGroup;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public void setConferenceId(int conferenceId) {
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

    public void setNeedPassword(boolean needPassword) {
        this.needPassword = needPassword;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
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

    public void setPresenter(PresenterEntity presenter) {
        this.presenter = presenter;
    }

    public void setPresenters(List<Integer> presenters) {
        this.presenters = presenters;
    }

    public void setConNo(String conNo) {
        this.conNo = conNo;
    }

    public void setConState(int conState) {
        this.conState = conState;
    }

    /**
     * Stores the given list by reference.
     */
    public void setMembers(List<UserEntity> members) {
        this.members = members;
    }

    public String getMailMembers() {
        return mailMembers;
    }

    public void setMailMembers(String mailMembers) {
        this.mailMembers = mailMembers;
    }

    public String getMobileMembers() {
        return mobileMembers;
    }

    public void setMobileMembers(String mobileMembers) {
        this.mobileMembers = mobileMembers;
    }

    /**
     * 会议发起人
     */
    public class PresenterEntity {

        public int id;
        public String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return "PresenterEntity{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    '}';
        }
    }

    /**
     * The output labels cube as userCube and url as fileUrl, and it leaves out mailMembers and
     * mobileMembers.
     */
    @Override
    public String toString() {
        return "ConferenceArrangeData{" +
                "cacheGroup='" + cacheGroup + '\'' +
                ", cacheKey='" + cacheKey + '\'' +
                ", conferenceId=" + conferenceId +
                ", createTimestamp=" + createTimestamp +
                ", userCube='" + cube + '\'' +
                ", face='" + face + '\'' +
                ", founderId=" + founderId +
                ", groupId=" + groupId +
                ", howLong=" + howLong +
                ", needPassword=" + needPassword +
                ", open=" + open +
                ", qrCode='" + qrCode + '\'' +
                ", startTime='" + startTime + '\'' +
                ", subject='" + subject + '\'' +
                ", updateTimestamp=" + updateTimestamp +
                ", fileUrl='" + url + '\'' +
                ", presenters=" + presenters +
                ", conNo='" + conNo + '\'' +
                ", conState=" + conState +
                ", members=" + members +
                ", presenter=" + presenter +
                '}';
    }
}
