/*
 * Describes how a schedule repeats: a period string, an every count, and optional fixed and
 * excepted string lists. Four constructors fill progressively more fields, leaving the rest null
 * or zero.
 */
package com.garsavan.app.data.entity;

import com.garsavan.app.base.BaseEntity;

import java.util.List;

/**
 * 日程重复
 */

public class ScheduleRepeat extends BaseEntity {

    public String period;
    public int every;
    public List<String> fixed;
    public List<String> excepted;

    /**
     * Leaves period, fixed and excepted null and every at 0.
     */
    public ScheduleRepeat(){

    }

    public ScheduleRepeat(String period, int every) {
        this.period = period;
        this.every = every;
    }

    public ScheduleRepeat(String period, int every, List<String> fixed) {
        this.period = period;
        this.every = every;
        this.fixed = fixed;
    }

    /**
     * Stores the given lists by reference, so later changes to them show here.
     */
    public ScheduleRepeat(String period, int every, List<String> fixed, List<String> excepted) {
        this.period = period;
        this.every = every;
        this.fixed = fixed;
        this.excepted = excepted;
    }


    @Override
    public String toString() {
        return "ScheduleRepeat{" +
                "period='" + period + '\'' +
                ", every=" + every +
                ", fixed=" + fixed +
                ", excepted=" + excepted +
                '}';
    }
}
