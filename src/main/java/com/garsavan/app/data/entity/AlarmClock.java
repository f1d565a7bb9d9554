/*
 * A reminder record tying a reminder time and text to a schedule by its ID; the constructor sets
 * all four fields and toString prints them.
 */
package com.garsavan.app.data.entity;

import com.garsavan.app.base.BaseEntity;

/**
 * 描述：闹钟
 */
public class AlarmClock extends BaseEntity{
    /**
     * 闹钟ID
     */
    public int id;

    /**
     * 提醒时间戳
     */
    public long remindTime;


    /**
     * 提醒内容
     */
    public String remindContent;

    /**
     * 行程ID
     */
    public long scheduleId;

    /**
     * remindTime and scheduleId are longs while id is an int, so callers must pass them in this
     * parameter order.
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
