/*
 * Lists schedule ids returned for a delete, as boxed Long values; toString prints the list inside
 * quotes.
 */
package com.garsavan.app.data.model.remotemodel;

import com.garsavan.app.data.model.BaseModel;

import java.util.List;

/**
 * 远程数据 会议日程删除返回数据
 */

public class ScheduleDeleteData extends BaseModel {
    public List<Long> scheduleIds;

    @Override
    public String toString() {
        return "ScheduleDeleteData{" +
                "scheduleIds='" + scheduleIds + '\'' +
                '}';
    }
}
