/*
 * Holds the schedule id and subject that an invitation concerns, plus an embedded InvitationStatus
 * that toString prints through that class's own toString.
 */
package com.garsavan.app.data.model.remotemodel;

import com.garsavan.app.data.model.BaseModel;

/**
 * 远程数据 会议日程邀请数据
 */
public class OperateInvitationData extends BaseModel {
    public long scheduleId;
    public String subject;
    public InvitationStatus invitationStatus;

    @Override
    public String toString() {
        return "OperateInvitationData{" +
                "scheduleId=" + scheduleId +
                ", subject='" + subject + '\'' +
                ", invitationStatus=" + invitationStatus +
                '}';
    }
}
