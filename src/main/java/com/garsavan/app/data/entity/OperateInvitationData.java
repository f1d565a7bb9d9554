/*
 * Carries a schedule id, subject and nested InvitationStatus; toString wraps the subject in single
 * quotes and prints the status through its own toString.
 */
package com.garsavan.app.data.entity;

import com.garsavan.app.base.BaseEntity;

/**
 * 接受或忽略日程实体类
 */
public class OperateInvitationData extends BaseEntity {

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
