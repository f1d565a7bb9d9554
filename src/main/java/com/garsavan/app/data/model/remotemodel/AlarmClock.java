/*
 * Holds one reminder: a number, the time stamp to remind at, the reminder text and the schedule it
 * belongs to. All four are set through the only constructor, and toString prints each of them.
 */
package com.garsavan.app.data.model.remotemodel;

import com.garsavan.app.data.model.BaseModel;

/**
 * 闹钟对象
 */
public class AlarmClock extends BaseModel {
    public int id;                          //闹钟编号
    public long remindTime;                 //提醒时间戳
    public String remindContent;            //提醒内容
    public long scheduleId;                 //日程Id

    /**
     * There is no no-argument constructor, so every field must be supplied when the reminder is
     * created.
     */
    public AlarmClock(int id, long remindTime, String remindContent, long scheduleId) {
        this.id = id;
        this.remindTime = remindTime;
        this.remindContent = remindContent;
        this.scheduleId = scheduleId;
    }

    @Override
    public String toString() {
        return "AlarmClock{" +
                "id=" + id +
                ", remindTime=" + remindTime +
                ", remindContent='" + remindContent + '\'' +
                ", scheduleId=" + scheduleId +
                '}';
    }
}
