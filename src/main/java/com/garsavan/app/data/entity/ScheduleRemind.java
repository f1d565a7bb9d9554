package com.garsavan.app.data.entity;

import com.garsavan.app.base.BaseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 日程提醒设置
 */
public class ScheduleRemind extends BaseEntity {

    public List<Integer> remindType;
    public List<Long> remindTime;
    public List<Long> custom;

    public ScheduleRemind(){

    }

    /**
     * Sets remindType to [1, 2] and keeps the caller's remindTime list without copying it.
     */
    public ScheduleRemind(List<Long> remindTime) {
        this.remindType = new ArrayList<>();
        remindType.add(1);
        remindType.add(2);
        this.remindTime = remindTime;
    }

    // A first remind time of -1 means no reminder
    public boolean isRemind(){
        // An empty list means no reminder. The Long is unboxed, so the -1 check compares values, not
        // references, and a null first element throws.
        if(remindTime != null && !remindTime.isEmpty() && remindTime.get(0) != -1){
            return true;
        }
        return false;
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
