/*
 * Holds a list of schedules with total, count and nextScheduleId alongside it; none of the three
 * is computed from the list here, so each comes from whoever fills the object.
 */
package com.garsavan.app.data.entity;

import com.garsavan.app.base.BaseEntity;

import java.util.List;

public class ScheduleListData extends BaseEntity {

    public int total;
    public int count;
    public long nextScheduleId;
    public List<Schedule> schedules;

    @Override
    public String toString() {
        return "ScheduleListData{" +
                "total=" + total +
                ", count=" + count +
                ", nextScheduleId=" + nextScheduleId +
                ", schedules=" + schedules +
                '}';
    }
}
