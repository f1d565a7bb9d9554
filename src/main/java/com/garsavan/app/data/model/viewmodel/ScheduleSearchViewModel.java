/*
 * Bundles one batch of schedule search results with the keyword searched for and the id held in
 * nextScheduleId; fields are public and the getters and setters only read and assign them.
 */
package com.garsavan.app.data.model.viewmodel;

import com.garsavan.app.data.model.remotemodel.Schedule;

import java.util.List;

public class ScheduleSearchViewModel {

    public List<Schedule> schedules;    //日程列表
    /**
     * A long that starts at 0 until set; nothing here ties it to the contents of schedules.
     */
    public long nextScheduleId;         //下一条日程的id
    public String key;                  //关键词

    public String getKey() {
        return key;
    }

    public long getNextScheduleId() {
        return nextScheduleId;
    }

    public List<Schedule> getSchedules() {
        return schedules;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setNextScheduleId(long nextScheduleId) {
        this.nextScheduleId = nextScheduleId;
    }

    public void setSchedules(List<Schedule> schedules) {
        this.schedules = schedules;
    }

    @Override
    public String toString() {
        return "ScheduleSearchViewModel{" +
                "schedules=" + schedules +
                ", nextScheduleId=" + nextScheduleId +
                ", key='" + key + '\'' +
                '}';
    }
}
