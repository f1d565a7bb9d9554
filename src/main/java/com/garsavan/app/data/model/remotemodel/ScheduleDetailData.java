/*
 * Carries a count and a list of Schedule objects; the count is a separate field and is not derived
 * from the list size.
 */
package com.garsavan.app.data.model.remotemodel;

import com.garsavan.app.data.model.BaseModel;

import java.util.List;

/**
 * 远程数据 会议日程详情
 */

public class ScheduleDetailData extends BaseModel {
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
