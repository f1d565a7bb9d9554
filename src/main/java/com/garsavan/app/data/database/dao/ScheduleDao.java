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
     * querySchedule is overloaded: a long id returns one schedule, and a String conference id
     * returns a list.
     */
    Observable<TbSchedule> querySchedule(long id);

    Observable<List<TbSchedule>> querySchedule(String conferenceId);

    Observable<Long> queryMaxUpdateTime();

    void add(TbSchedule schedule);

    void add(List<TbSchedule> scheduleList);

    void update(TbSchedule schedule);

    /**
     * The status here is a String, while ConferenceDao keeps conference state as an int.
     */
    void updateScheduleStatus(long id, String status);

    void delete(long sn);

    void delete(List<Long> snList);

    //根据会议ID查询日历
    Observable<List<TbSchedule>> queryScheduleList(long conferenceId, long groupId);
}
