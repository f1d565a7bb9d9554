/*
 * Records a status for one participant of a meeting schedule: a tenantId, an integer status and a
 * timestamp; Schedule and OperateInvitationData embed it.
 */
package com.garsavan.app.data.model.remotemodel;

import com.garsavan.app.data.model.BaseModel;

/**
 * 远程数据 会议日程参加人状态
 */

public class InvitationStatus extends BaseModel {
    public long tenantId;
    public int status;
    public long timestamp;

    @Override
    public String toString() {
        return "InvitationStatus{" +
                "tenantId=" + tenantId +
                ", status=" + status +
                ", timestamp=" + timestamp +
                '}';
    }
}
