/*
 * One page of schedules with count, total and nextScheduleId beside the list. None of the numbers
 * is computed here; each holds whatever was set.
 */
package com.garsavan.app.data.model.remotemodel;

import com.garsavan.app.data.model.BaseModel;

import java.util.List;

/**
 * 远程数据 会议日程列表
 */

public class ScheduleListData extends BaseModel {
    public int count;
    public int total;
    public List<Schedule> schedules;
    public long nextScheduleId;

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
