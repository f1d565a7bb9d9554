/*
 * Mirrors the conference fields in a second shape. It adds a cache group and cache key, a list of
 * presenter IDs beside a nested PresenterEntity, and email and phone members as single strings
 * rather than lists. Unlike Conference, it does not extend BaseEntity. Every field is public and
 * paired with a getter and setter that read or write it with no checks.
 */
package com.garsavan.app.data.entity;

import java.util.List;

/**
 * 描述：会议安排数据
 */
public class ConferenceArrangeData {
    /**
     * cacheGroup and cacheKey have no counterpart in Conference, so converting to Conference
     * carries neither of them across.
     */
    public String cacheGroup;

    public String cacheKey;

    /**
     * conferenceId is an int here but a long in Conference, so a Conference ID above 2147483647
     * cannot be stored without loss when copied into this field.
     */
    public int conferenceId;              /** 会议ID */

    public long createTimestamp;            /** 会议创建时间戳 */

    public String cube;                    /** 会议 Cube 标识 */
    public String face;                    /** 头像 */
    public int founderId;                  /** 会议召开人ID */

    public int groupId;                    /** 所在群组ID */
    public int howLong;                    /** 会议时长 */
    public boolean needPassword;           /** 是否需要密码 */
    public boolean open;                   /** 是否公开 */
    public String qrCode;                  /** 二维码 */

    public String startTime;               /** 会议开始时间 */
    public String subject;                 /** 主题 */
    /**
     * updateTimestamp is an int, as in Conference, while createTimestamp stays a long.
     */
    public int updateTimestamp;            /** 更新时间戳 */
    public String url;                     /** 链接 */

    /**
     * presenters holds only IDs as Integers, alongside presenter holding one PresenterEntity with
     * id and name; nothing here keeps the two consistent.
     */
    public List<Integer> presenters;       /** 主持人id */
    public String conNo;                   /** 会议号 */
    public int conState;                   /** 会议当前状态 */
    /**
     * members has the same List<User> type as Conference.members, so it is the one member field
     * that can be assigned across without conversion.
     */
    public List<User> members;           /** 成员列表 */
    public PresenterEntity presenter;      /** 主持人 */
    /**
     * mailMembers and mobileMembers are each a single String here, whereas Conference holds
     * List<String>; this class defines no split or join between the two forms.
     */
    public String mailMembers;
    public String mobileMembers;


    public String getCacheGroup() {
        return cacheGroup;
    }

    public void setCacheGroup(String cacheGroup) {
        this.cacheGroup = cacheGroup;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public int getConferenceId() {
        return conferenceId;
    }

    public void setConferenceId(int conferenceId) {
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

    /**
     * The list getters return the stored list itself and the setters keep the caller's list, so
     * edits through either reference are shared; both stay null until set.
     */
    public List<Integer> getPresenters() {
        return presenters;
    }

    public void setPresenters(List<Integer> presenters) {
        this.presenters = presenters;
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

    public List<User> getMembers() {
        return members;
    }

    public void setMembers(List<User> members) {
        this.members = members;
    }

    public PresenterEntity getPresenter() {
        return presenter;
    }

    public void setPresenter(PresenterEntity presenter) {
        this.presenter = presenter;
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
     * Prints the fields from cacheGroup through presenter, calling toString on members and
     * presenter.
     */
    @Override
    public String toString() {
        return "ConferenceArrangeData{" +
                "cacheGroup='" + cacheGroup + '\'' +
                ", cacheKey='" + cacheKey + '\'' +
                ", conferenceId=" + conferenceId +
                ", createTimestamp=" + createTimestamp +
                ", cube='" + cube + '\'' +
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
                ", url='" + url + '\'' +
                ", presenters=" + presenters +
                ", conNo='" + conNo + '\'' +
                ", conState=" + conState +
                ", members=" + members +
                ", presenter=" + presenter +
                '}';
    }


    /**
     * 主持人 bean
     */
    public class PresenterEntity {
        /**
         * PresenterEntity is an inner class, not static, so code creating one needs an enclosing
         * ConferenceArrangeData instance, as in arrange.new PresenterEntity().
         */
        public int id;
        public String name;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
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
}
