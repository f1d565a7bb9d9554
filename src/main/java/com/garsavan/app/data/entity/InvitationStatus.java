/*
 * Records one tenant's invitation status code and a timestamp as public fields, with a toString
 * that prints all three values.
 */
package com.garsavan.app.data.entity;

import com.garsavan.app.base.BaseEntity;

public class InvitationStatus extends BaseEntity {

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
