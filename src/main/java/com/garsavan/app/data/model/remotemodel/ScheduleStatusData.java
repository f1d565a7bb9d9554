/*
 * Pairs a schedule id with an integer status code that is left uninterpreted here.
 */
package com.garsavan.app.data.model.remotemodel;

import com.garsavan.app.data.model.BaseModel;

/**
 * 远程数据 会议日程状态
 */

public class ScheduleStatusData extends BaseModel {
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
