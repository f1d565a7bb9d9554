package com.garsavan.app.data.model.remotemodel;

import com.garsavan.app.data.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 远程数据 会议日程提醒
 */

public class ScheduleRemind extends BaseModel {
    /**
     * Either list may be null when the server omits it.
     */
    public List<Integer> remindType;//提醒方式
    public List<Long> remindTime;   //提醒时间（-1：不提醒）
    public List<Long> custom;

    public ScheduleRemind() {
    }

    /**
     * Always sets remind types 1 and 2 together. The given remindTime list is stored as passed,
     * not copied.
     */
    public ScheduleRemind(List<Long> remindTime) {
        List<Integer> remindTypes = new ArrayList<>();
        remindTypes.add(1);
        remindTypes.add(2);
        this.remindType = remindTypes;
        this.remindTime = remindTime;
    }

    /**
     * A null or empty list means no reminder. Otherwise only the first entry decides, and -1 there turns
     * reminders off.
     */
    public boolean isRemind() {
        if (remindTime == null || remindTime.isEmpty()) return false;

        return remindTime.get(0) != -1;
    }

    @Override
    public String toString() {
        return "ScheduleRemind{" +
                "remindType=" + remindType +
                ", remindTime=" + remindTime +
                ", custom=" + custom +
                '}';
    }
}
