package com.garsavan.app.data.database.dao;

import com.garsavan.app.data.model.databasemodel.TbConference;

import java.util.List;

import rx.Observable;

/**
 * 类描述：数据库对于tb_conference表的一些方法接口
 */
public interface ConferenceDao {

    /**
     * Writes return nothing and throw no checked exception, while reads come back as rx
     * Observables.
     */
    void add(TbConference conference);

    void add(List<TbConference> conferenceList);

    /**
     * 更新会议成员
     */
    void updateConferenceMembers(long conferenceId, String members);

    void updateConferenceState(long confId, int state);

    void deleteAll();

    void deleteByConferenceId(long conferenceId);

    /**
     * This returns every conference, unlike queryConferenceList, which filters by start time.
     */
    Observable<List<TbConference>> queryAll();

    /**
     * 根据会议ID查询会议
     */
    Observable<TbConference> queryByConferenceId(long conferenceId);

    /**
     * 根据会议cube查询会议
     */
    Observable<TbConference> queryConferenceByCube(String conferenceCube);


    /**
     * 查询开始时间戳在 startTimestamp 与 endTimestamp 之间（含两端）的会议
     */
    Observable<List<TbConference>> queryConferenceList(long startTimestamp, long endTimestamp);
}
