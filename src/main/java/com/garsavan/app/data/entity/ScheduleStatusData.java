/*
 * Pairs a schedule id with an integer status code as primitives, so unset values read as 0;
 * toString prints both unquoted.
 */
package com.garsavan.app.data.entity;

import com.garsavan.app.base.BaseEntity;

public class ScheduleStatusData extends BaseEntity{

    public long scheduleId;
    public int status;

    @Override
    public String toString() {
        return "ScheduleStatusData{" +
                "scheduleId=" + scheduleId +
                ", status=" + status +
                '}';
    }
}
