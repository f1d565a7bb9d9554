/*
 * Subclass of ConferenceDetailViewModel that adds no fields and overrides only toString, so it
 * carries the same conference data and inherits every getter and setter.
 */
package com.garsavan.app.data.model.viewmodel;

/**
 * 存放会议文件的实体类
 **/
public class ConferenceFileViewModel extends ConferenceDetailViewModel {
    /**
     * Builds the same text as the parent's toString, starting with "Conference{" and printing cube
     * as userCube, so the output does not show which of the two classes produced it.
     */
    @Override
    public String toString() {
        return "Conference{" +
                "conferenceId=" + conferenceId +
                ", groupId=" + groupId +
                ", founderId=" + founderId +
                ", userCube='" + cube + '\'' +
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
