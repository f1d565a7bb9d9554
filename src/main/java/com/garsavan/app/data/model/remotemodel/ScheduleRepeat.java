/*
 * Describes how a schedule recurs: a period name, an interval in every, and optional fixed and
 * excepted date lists whose formats the field comments give.
 */
package com.garsavan.app.data.model.remotemodel;

import com.garsavan.app.data.model.BaseModel;

import java.util.List;

/**
 * 远程数据 会议日程重复
 */

public class ScheduleRepeat extends BaseModel {
    public String period; //重复周期 (day, week, month, year, worktime)
    public int every;     //重复间隔
    public List<String> fixed;/** 固定日期 规则与period相似
                                 week:[1,2] 表示周一和周二
                                 month:[2,4] 表示2号和4号
                                 */
    public List<String> excepted;/**
                                    排除的日期
                                    格式： ①日期时间戳
                                          ②("-")之后为例外日期
                                   */

    public ScheduleRepeat() {
    }

    /**
     * Each wider constructor sets one more field in declaration order. Any field a constructor
     * does not take stays null, or 0 for every, as with the no-argument constructor.
     */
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
     * Stores the fixed and excepted lists by reference, so later edits by the caller change this
     * rule too.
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
