package com.garsavan.app.data.database.dao;

import com.garsavan.app.data.model.databasemodel.TbSchedule;

import java.util.List;

import rx.Observable;

/**
 * 类描述：数据库对于Tb_Schedule表的一些方法接口
 */
public interface ScheduleDao {
    Observable<List<TbSchedule>> queryAll();

    /**
     * querySchedule is overloaded: a long schedule id returns one schedule, and a String key
     * returns the list of schedules whose subject contains it.
     */
    Observable<TbSchedule> querySchedule(long scheduleId);

    Observable<List<TbSchedule>> querySchedule(String key);

    Observable<Long> queryMaxUpdateTime();

    void add(TbSchedule schedule);

    void add(List<TbSchedule> scheduleList);

    void update(TbSchedule schedule);

    /**
     * The status here is a String, while ConferenceDao keeps conference state as an int.
     */
    void updateScheduleStatus(long scheduleId, String status);

    void delete(long scheduleId);

    void delete(List<Long> scheduleIds);

    //根据开始时间范围查询日程
    Observable<List<TbSchedule>> queryScheduleList(long startTimeFrom, long startTimeTo);
}
