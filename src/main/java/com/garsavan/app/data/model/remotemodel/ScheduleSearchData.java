/*
 * Holds one page of schedule search results together with the key that produced it, plus total,
 * count and nextScheduleId for paging. Fields are public and mirrored by getters and setters that
 * read and write them directly with no checks.
 */
package com.garsavan.app.data.model.remotemodel;

import com.garsavan.app.data.model.BaseModel;

import java.util.List;

/**
 * 远程数据 会议日程搜索
 */

public class ScheduleSearchData extends BaseModel {

    /**
     * The schedules list is stored and returned by reference. count is its own field and is never
     * recomputed from the list, so the two must be set together to agree.
     */
    public List<Schedule> schedules;
    public int total;// 搜索总日程
    public int count;// 当前搜索到的日程
    public long nextScheduleId;//最后一条日程id
    public String key;//搜索关键词

    public List<Schedule> getSchedules() {
        return schedules;
    }

    public void setSchedules(List<Schedule> schedules) {
        this.schedules = schedules;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getNextScheduleId() {
        return nextScheduleId;
    }

    public void setNextScheduleId(long nextScheduleId) {
        this.nextScheduleId = nextScheduleId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return "ScheduleSearchData{" +
                "schedules=" + schedules +
                ", total=" + total +
                ", count=" + count +
                ", nextScheduleId=" + nextScheduleId +
                ", key='" + key + '\'' +
                '}';
    }
}
