/*
 * Pairs a count with a list of Schedule objects; the count is a separate field and is not derived
 * from the list size.
 */
package com.garsavan.app.data.entity;

import com.garsavan.app.base.BaseEntity;

import java.util.List;

public class ScheduleDetailData extends BaseEntity{

    public int count;
    public List<Schedule> schedules;

    @Override
    public String toString() {
        return "ScheduleDetailData{" +
                "count=" + count +
                ", schedules=" + schedules +
                '}';
    }
}
