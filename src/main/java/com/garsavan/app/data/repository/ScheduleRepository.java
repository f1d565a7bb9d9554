/*
 * Sits between the remote schedule API in ApiFactory and the local ScheduleDao, and converts
 * between remote Schedule objects and TbSchedule rows with ScheduleEntityMapper. Pure remote calls
 * are passed through, and local queries are mapped to Schedule. Several remote calls save their
 * results to the database in doOnNext, so the write happens only when the returned Observable is
 * subscribed and emits. getSchedule and queryScheduleDetail join a local and a remote source with
 * concat and takeFirst, taking the first non-null schedule in their given order. syncSchedule
 * pages through the remote list, saving each page as it arrives.
 */
package com.garsavan.app.data.repository;

import com.ralverel.tools.util.Logger;
import com.garsavan.app.manager.ScheduleManager;
import com.garsavan.app.event.BaseSubscriber;
import com.garsavan.app.event.RxBus;
import com.garsavan.app.event.RxSchedulers;
import com.garsavan.app.data.database.DatabaseFactory;
import com.garsavan.app.data.database.dao.ScheduleDao;
import com.garsavan.app.data.model.databasemodel.TbSchedule;
import com.garsavan.app.data.model.mapper.ScheduleEntityMapper;
import com.garsavan.app.data.model.remotemodel.OperateInvitationData;
import com.garsavan.app.data.model.remotemodel.Schedule;
import com.garsavan.app.data.model.remotemodel.ScheduleDeleteData;
import com.garsavan.app.data.model.remotemodel.ScheduleDetailData;
import com.garsavan.app.data.model.remotemodel.ScheduleListData;
import com.garsavan.app.data.model.remotemodel.ScheduleSearchData;
import com.garsavan.app.data.model.remotemodel.ScheduleStatusData;
import com.garsavan.app.data.network.ApiFactory;

import java.util.List;

import org.json.JSONArray;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class ScheduleRepository {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile ScheduleRepository mInstance;

    private ApiFactory mApiFactory;
    private DatabaseFactory mDatabaseFactory;
    private ScheduleEntityMapper mScheduleEntityMapper;

    private ScheduleRepository() {
        mApiFactory = new ApiFactory();
        mDatabaseFactory = new DatabaseFactory();
        mScheduleEntityMapper = new ScheduleEntityMapper();
    }

    public static ScheduleRepository getInstance() {
        if (mInstance == null) {
            synchronized (ScheduleRepository.class) {
                if (mInstance == null) {
                    mInstance = new ScheduleRepository();
                }
            }
        }
        return mInstance;
    }

    /**
     * A DAO is requested from the factory on every call instead of being kept in a field.
     */
    private ScheduleDao getDao(){
        return mDatabaseFactory.createScheduleDao();
    }

    /**
     * 关闭日程
     * @param scheduleId
     * @return
     */
    public Observable<ScheduleStatusData> closeSchedule(long scheduleId){
        // The local status changes only for an emitted response and only once something
        // subscribes. It uses the id from the response, not the argument, and stores the numeric
        // status as text, so 2 becomes "2".
        return mApiFactory.closureSchedule(scheduleId)
                .doOnNext(new Action1<ScheduleStatusData>() {
                    @Override
                    public void call(ScheduleStatusData data) {
                        //更新日程状态
                        getDao().updateScheduleStatus(data.scheduleId,String.valueOf(data.status));
                    }
                });
    }

    /**
     * 创建日程
     *
     * @param type             日程类型
     * @param subject          日程主题
     * @param startTime        开始时间
     * @param endTime          结束时间
     * @param remind           提醒
     * @param repeat           重复
     * @param members          受邀成员id列表
     * @param mailMembers      受邀邮箱列表
     * @param mobileMembers    受邀手机号列表
     * @return
     */
    public Observable<Schedule> createSchedule(int type,
                                               String subject,
                                               long startTime,
                                               long endTime,
                                               String remind,
                                               String repeat,
                                               JSONArray members,
                                               JSONArray mailMembers,
                                               JSONArray mobileMembers) {
        // Nothing is written locally; the created Schedule is only returned to the subscriber.
        return mApiFactory.createSchedule(type, subject, startTime, endTime, remind, repeat, members, mailMembers, mobileMembers);
    }


    /**
     * 删除日程
     *
     * @param scheduleId
     * @return
     */
    public Observable<Boolean> deleteSchedule(long... scheduleId){
        // The varargs ids are packed into a JSONArray for the request, so deleteSchedule(3, 5)
        // sends [3,5].
        JSONArray scheduleIds = new JSONArray();
        for (long sch: scheduleId) {
            scheduleIds.put(sch);
        }
        return mApiFactory.deleteSchedule(scheduleIds).flatMap(new Func1<ScheduleDeleteData, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(ScheduleDeleteData data) {
                Observable<Boolean> observable;
                // Only the ids the server sends back are deleted locally, then true is emitted. A
                // null response or an empty id list deletes nothing and emits false.
                if (data != null && data.scheduleIds != null && !data.scheduleIds.isEmpty()){
                    getDao().delete(data.scheduleIds);
                    observable = Observable.just(true);
                }else {
                    observable = Observable.just(false);
                }
                return observable;
            }
        });
    }

    /**
     * 删除日程
     *
     * @param scheduleId
     */
    public void deleteSchedule(List<Long> scheduleId){
        // Local-only deletion; no server request is made.
        getDao().delete(scheduleId);
    }

    /**
     * 获取单个日程
     *
     * @param scheduleId
     * @return
     */
    public Observable<Schedule> getSchedule(long scheduleId){

        // Local source, mapped to Schedule so it can be concatenated with the remote source below.
        Observable<Schedule> scheduleObservable = getDao().querySchedule(scheduleId).map(new Func1<TbSchedule, Schedule>() {
            @Override
            public Schedule call(TbSchedule tbSchedule) {
                return mScheduleEntityMapper.convertToSchedule(tbSchedule);
            }
        });

        JSONArray scheduleIds =new JSONArray();
        scheduleIds.put(scheduleId);
        // Remote source: a one-element id array is sent and only the first returned schedule is
        // kept. A null response or empty list yields null, which the doOnNext below does not save.
        Observable<Schedule> listObservableNet = mApiFactory.queryScheduleDetail(scheduleIds)
                .map(new Func1<ScheduleDetailData, Schedule>() {
                    @Override
                    public Schedule call(ScheduleDetailData result) {
                        Schedule schedule = null;
                        if (result!=null){
                            if (result.schedules!=null&&!result.schedules.isEmpty()){
                                schedule = result.schedules.get(0);
                            }
                        }
                        return schedule;
                    }
                })
                //存库操作
                .doOnNext(new Action1<Schedule>() {
                    @Override
                    public void call(Schedule schedules) {
                        if (schedules!=null){
                            // Saved through ScheduleManager, not through this repository's DAO.
                            ScheduleManager.getInstance().addSchedule(schedules);
                        }
                    }
                });


       // concat subscribes to the network source only after the database source completes, and
       // takeFirst stops at the first non-null schedule. A local hit therefore means the request
       // is never made. If both sources give null, the stream completes without emitting.
       return Observable.concat(scheduleObservable, listObservableNet)
                .takeFirst(new Func1<Schedule, Boolean>() {
                    @Override
                    public Boolean call(Schedule schedules) {
                        return schedules!=null;
                    }
                });
    }

    /**
     * 获取所有日程
     * @return
     */
    public Observable<List<Schedule>> getScheduleAll(){
        // Converts the whole local table to Schedule objects in one list.
        return getDao().queryAll().map(new Func1<List<TbSchedule>, List<Schedule>>() {
            @Override
            public List<Schedule> call(List<TbSchedule> tbSchedules) {
                return mScheduleEntityMapper.convertToScheduleList(tbSchedules);
            }
        });
    }

    /**
     * 从服务器获取单个日程
     *
     * @param scheduleId
     * @return
     */
    public Observable<Schedule> getSchedulefromServer(long scheduleId){
        JSONArray scheduleIds =new JSONArray();
        scheduleIds.put(scheduleId);
        // Same remote lookup and save as in getSchedule, but the database is never consulted
        // first.
        return mApiFactory.queryScheduleDetail(scheduleIds)
                .map(new Func1<ScheduleDetailData, Schedule>() {
                    @Override
                    public Schedule call(ScheduleDetailData result) {
                        Schedule schedule = null;
                        if (result!=null){
                            if (result.schedules!=null&&!result.schedules.isEmpty()){
                                schedule = result.schedules.get(0);
                            }
                        }
                        return schedule;
                    }
                })
                //存库操作
                .doOnNext(new Action1<Schedule>() {
                    @Override
                    public void call(Schedule schedules) {
                        if (schedules!=null){
                            ScheduleManager.getInstance().addSchedule(schedules);
                        }
                    }
                });
    }


    public Observable<List<Schedule>> getSchedules(String keyword){
        // Keyword lookup runs against the local DAO; the rows are then converted to Schedule.
        return getDao().querySchedule(keyword).map(new Func1<List<TbSchedule>, List<Schedule>>() {
            @Override
            public List<Schedule> call(List<TbSchedule> tbScheduleList) {
                return mScheduleEntityMapper.convertToScheduleList(tbScheduleList);
            }
        });
    }

    public Observable<ScheduleStatusData> openSchedule(long scheduleId){
        // Mirrors closeSchedule: the id and status from the response update the local row, with
        // the status stored as text.
        return mApiFactory.openSchedule(scheduleId).doOnNext(new Action1<ScheduleStatusData>() {
            @Override
            public void call(ScheduleStatusData data) {
                //更新日程状态
                getDao().updateScheduleStatus(data.scheduleId,String.valueOf(data.status));
            }
        });
    }

    /**
     * 获取全部的日程邀请列表
     * @return
     */
    public Observable<ScheduleListData> queryAllInvitationList(long startTime, long endTime, long nextScheduleId){
        // Remote pass-through; the returned invitations are not stored locally.
        return mApiFactory.queryScheduleInvitationList(startTime,endTime,nextScheduleId);
    }

    /**
     * 收藏箱列表
     *
     * @param updateTime
     * @param startTime
     * @param endTime
     * @param status
     * @param nextScheduleId
     * @return
     */
    public Observable<ScheduleListData> queryCollectionBox(long updateTime, long startTime, long endTime, int status, long nextScheduleId){
        return mApiFactory.getCollectionBoxList(updateTime, startTime, endTime, status, nextScheduleId);
    }

    /**
     * 获取最大更新时间
     * @return
     */
    public Observable<Long> queryMaxUpdateTime(){
        // Reads only the local table; no server call is made.
        return getDao().queryMaxUpdateTime();
    }

    /**
     *
     *查询日程详情
     *
     * @param scheduleId
     * @return
     */
    public Observable<Schedule> queryScheduleDetail(long scheduleId){
        JSONArray scheduleIds = new JSONArray();
        scheduleIds.put(scheduleId);
        // The order is the reverse of getSchedule: the server is asked first. A null response or
        // an empty schedules list maps to null, which sends takeFirst on to the database.
        Observable<Schedule> listObservableNet = mApiFactory.queryScheduleDetail(scheduleIds).map(new Func1<ScheduleDetailData, Schedule>() {
            @Override
            public Schedule call(ScheduleDetailData data) {
                Schedule schedule = null;
                if (data!=null&&data.schedules!=null&&!data.schedules.isEmpty()){
                    schedule = data.schedules.get(0);
                }
                return schedule;
            }
        });
        Observable<Schedule> listObservableDB = getDao().querySchedule(scheduleId).map(new Func1<TbSchedule, Schedule>() {
            @Override
            public Schedule call(TbSchedule tbSchedule) {
                return mScheduleEntityMapper.convertToSchedule(tbSchedule);
            }
        });

        // Because concat runs its sources in turn, an error from the request ends the stream with
        // that error and the database is not tried. A fetched schedule is not saved here.
        return Observable.concat(listObservableNet, listObservableDB).takeFirst(new Func1<Schedule, Boolean>() {
            @Override
            public Boolean call(Schedule schedule) {
                return (schedule != null);
            }
        });
    }

    /**
     * 获取日程列表
     *
     * @param startTimeFrom
     * @param startTimeTo
     * @return
     */
    public Observable<List<Schedule>> queryScheduleList(long startTimeFrom,long startTimeTo){
        return getDao().queryScheduleList(startTimeFrom,startTimeTo)
                .map(new Func1<List<TbSchedule>, List<Schedule>>() {
                    @Override
                    public List<Schedule> call(List<TbSchedule> tbScheduleList) {
                        // A null or empty result is returned as null rather than as an empty list,
                        // so callers must check for null.
                        List<Schedule> scheduleList = null;
                        if (tbScheduleList!=null&&!tbScheduleList.isEmpty()){
                            scheduleList = mScheduleEntityMapper.convertToScheduleList(tbScheduleList);
                        }
                        return scheduleList;
                    }
                });
    }

    /**
     * 搜索收藏项
     * @param keyword
     * @param cursor
     * @return
     */
    public Observable<ScheduleListData> searchCollectionBox(String keyword,long cursor){
       return mApiFactory.searchCollectionBox(keyword,cursor);
    }

    /**
     * 搜索日程
     *
     * @param keyword
     * @param nextScheduleId
     * @return
     */
    public Observable<ScheduleSearchData>  searchSchedule(String keyword, long nextScheduleId){
        return mApiFactory.searchSchedule(keyword,nextScheduleId);
    }

    /**
     * 获取日程所有列表数据，存在下一页时继续同步下一页
     *
     * @param lastSyncTime  上一次同步的时间
     * @param startTimeFrom
     * @param startTimeTo
     * @param nextScheduleId
     * @return
     */
    public Observable<Boolean> syncSchedule(long lastSyncTime, long startTimeFrom, long startTimeTo, long nextScheduleId) {
        // Each page is written to the database in doOnNext before the flatMap decides whether to
        // fetch the next page. An empty or null schedule list writes nothing.
        Observable<Boolean> observable = mApiFactory.queryScheduleList(lastSyncTime, startTimeFrom, startTimeTo, nextScheduleId)
                .doOnNext(new Action1<ScheduleListData>() {
                    @Override
                    public void call(ScheduleListData result) {
                        List<Schedule> scheduleList = result.schedules;
                        //保存到数据库
                        if (scheduleList != null && scheduleList.size() > 0) {
                            getDao().add(mScheduleEntityMapper.convertToTbScheduleList(scheduleList));
                        }
                    }
                })
                .flatMap(new Func1<ScheduleListData, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(ScheduleListData result) {
                        long nextId = result.nextScheduleId;
                        // A positive nextScheduleId means another page exists. That page is
                        // requested with the same window and lastSyncTime through its own
                        // subscription, while this stream emits true without waiting. For example,
                        // answers carrying 17 and then 0 lead to exactly one extra request.
                        if (nextId > 0) {
                            syncSchedule(lastSyncTime, startTimeFrom, startTimeTo, nextId)
                                    .subscribe(new BaseSubscriber<Boolean>() {
                                @Override
                                protected void _onError(String message) {

                                }

                                @Override
                                protected void _onNext(Boolean aBoolean) {

                                }
                            });
                        }
                        return Observable.just(true);
                    }
                });
        return observable;
    }

    /**
     * 异步同步日程
     *
     * @param scheduleId  日程id
     */
    public void syncSchedule(long scheduleId) {
        // The method subscribes itself, so callers get no result or error back.
        JSONArray scheduleIds = new JSONArray();
        scheduleIds.put(scheduleId);

        mApiFactory.queryScheduleDetail(scheduleIds).map(new Func1<ScheduleDetailData, Schedule>() {
            @Override
            public Schedule call(ScheduleDetailData result) {
                Logger.i("同步日程的数据：" + result);
                Schedule schedule = null;
                if (result != null && result.schedules != null ) {
                    if (result.schedules.size() > 0){
                        schedule = result.schedules.get(0);
                    }
                }
                return schedule ;
            }
        })
                .filter(new Func1<Schedule, Boolean>() {
                    @Override
                    public Boolean call(Schedule schedule) {
                        return schedule != null;
                    }
                })
                .doOnNext(new Action1<Schedule>() {
                    @Override
                    public void call(Schedule schedule) {
                        getDao().add(mScheduleEntityMapper.convertToTbSchedule(schedule));
                    }
                })
                .compose(RxSchedulers.<Schedule>applySchedulers())
                .subscribe(new Action1<Schedule>() {
                    @Override
                    public void call(Schedule schedule) {
                        Logger.i("同步日程成功" );
                        // Posted only after the doOnNext above has added the row to the database.
                        RxBus.getInstance().post("event_refresh_schedule_list", true);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Failures are only logged; no refresh event is posted.
                        Logger.e("同步日程出错" );
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * 添加日程列表到数据库
     * @param scheduleList
     */
    public void addScheduleList(List<Schedule> scheduleList){
        // Converts and writes the whole list in one DAO call; unlike syncSchedule, there is no
        // null or empty check first.
        getDao().add(mScheduleEntityMapper.convertToTbScheduleList(scheduleList));
    }

    /**
     * 添加单个日程
     *
     * @param schedule
     */
    public void addSchedule(Schedule schedule){
        getDao().add(mScheduleEntityMapper.convertToTbSchedule(schedule));
    }

    /**
     * 更新日程
     * @param schedule
     */
    public void updateSchedule(Schedule schedule){
        getDao().update(mScheduleEntityMapper.convertToTbSchedule(schedule));
    }

    /**
     * 更新日程邀请
     *
     * @param scheduleInvitationId
     * @param state
     * @return
     */
    public Observable<Schedule> updateScheduleInvitationStatus(long scheduleInvitationId, int state){
        // A null response, or a scheduleId of 0, becomes an empty Observable, so nothing is
        // emitted or saved. Otherwise the schedule is loaded through queryScheduleDetail, server
        // first with database fallback.
        return mApiFactory.updateScheduleInvitationStatus(scheduleInvitationId,state).flatMap(new Func1<OperateInvitationData, Observable<Schedule>>() {
            @Override
            public Observable<Schedule> call(OperateInvitationData data) {
                Observable<Schedule> observable = Observable.empty();
                if (data!=null){
                    if (data.scheduleId!=0){
                        observable = queryScheduleDetail(data.scheduleId);
                    }
                }
                return observable;
            }
        })
                .doOnNext(new Action1<Schedule>() {
                    // Every emitted schedule is written back with add, including one that
                    // queryScheduleDetail took from the database.
                    @Override
                    public void call(Schedule schedules) {
                        //保存数据
                        getDao().add(mScheduleEntityMapper.convertToTbSchedule(schedules));
                    }
                });
    }

    /**
     * 更新日程状态
     * @param scheduleId
     * @param status
     */
    public void updateScheduleStatus(long scheduleId,int status){
        // The int status is stored as text, as in closeSchedule and openSchedule, so 3 becomes
        // "3".
        getDao().updateScheduleStatus(scheduleId,String.valueOf(status));
    }

}
