/*
 * Wraps the conference API and a local conference table. Several methods pass the ApiFactory
 * Observable straight back, and the lookups by id or by cube send a single-item array to the batch
 * query and keep only the first conference. Cancelling writes a state code to the local row once
 * the server answers. Updating starts a separate refresh query that converts the returned
 * conference and adds it to the table. The local list query reads only the database. One lazily
 * created instance is shared through getInstance.
 */
package com.garsavan.app.data.repository;

import android.content.Context;

import com.garsavan.app.data.database.DatabaseFactory;
import com.garsavan.app.data.database.dao.ConferenceDao;
import com.garsavan.app.data.model.databasemodel.TbConference;
import com.garsavan.app.data.model.mapper.ConferenceMapper;
import com.garsavan.app.data.model.remotemodel.ConferenceBatchData;
import com.garsavan.app.data.model.remotemodel.ConferenceEntity;
import com.garsavan.app.data.model.remotemodel.ConferenceUpdateData;
import com.garsavan.app.data.model.remotemodel.QuickConferenceData;
import com.garsavan.app.data.model.remotemodel.ResultData;
import com.garsavan.app.data.model.remotemodel.Schedule;
import com.garsavan.app.data.network.ApiFactory;

import java.util.List;

import org.json.JSONArray;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class ConferenceRepository {

    private ApiFactory mApiFactory = new ApiFactory();
    private DatabaseFactory mDatabaseFactory = new DatabaseFactory();

    private ConferenceMapper mMapper = new ConferenceMapper();

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a reference
     * before construction has finished.
     */
    private static volatile ConferenceRepository sInstance;

    private ConferenceRepository() {
    }

    /**
     * The outer null check skips the lock once the instance exists. The inner check stops two
     * threads that both saw null from each creating an instance.
     */
    public static ConferenceRepository getInstance() {
        if (sInstance == null) {
            synchronized (ConferenceRepository.class) {
                if (sInstance == null) {
                    sInstance = new ConferenceRepository();
                }
            }
        }
        return sInstance;
    }

    /**
     * The DAO is requested from DatabaseFactory at every use, so this class keeps no DAO reference
     * of its own.
     */
    private ConferenceDao getDao() {
        return mDatabaseFactory.createConferenceDao();
    }

    /**
     * 创建会议
     *
     * @param subject       会议主题
     * @param password      会议密码
     * @param startTime     开始时间
     * @param howLong       会议时长
     * @param members       参会成员JsonArray
     * @param mailMembers   邮箱用户JsonArray
     * @param mobileMembers 手机用户JsonArray
     * @param attachments   附件JsonArray
     */
    public Observable<ConferenceEntity> createConference(String subject, String password,
                                                         long startTime, long howLong,
                                                         JSONArray members, JSONArray mailMembers, JSONArray mobileMembers,
                                                         JSONArray attachments, long groupId) {
        // Pure pass-through: nothing is written locally when the server creates the conference.
        return mApiFactory.createConference(subject, password, startTime, howLong,
                members, mailMembers, mobileMembers, attachments, groupId);
    }

    /**
     * 取消会议
     */
    public Observable<ResultData> cancelConference(long conferenceId) {
        // The parameter is not final, so this copy is what the anonymous Action1 below captures.
        final long cid = conferenceId;
        JSONArray cubeIds = new JSONArray();
        cubeIds.put(conferenceId);
        // doOnNext runs only when the server call emits a result. An error from cancelConference
        // skips the local write and reaches the subscriber unchanged.
        return mApiFactory.cancelConference(conferenceId).doOnNext(new Action1<ResultData>() {
            @Override
            public void call(ResultData resultData) {
                // The write runs synchronously on whichever thread delivers the server result.
                getDao().updateConferenceState(cid, 1002);
            }
        });
    }

    /**
     * 结束会议
     *
     * @param cubeId cubeId of meeting
     */
    public Observable<ResultData> closeConference(long cubeId) {
        // Unlike cancelConference, no local state is changed here.
        return mApiFactory.closeConference(cubeId);
    }

    /**
     * 查询会议实体
     */
    public Observable<ConferenceEntity> getConferenceDetail(long conferenceId) {
        // The id is wrapped in a one-element array because the batch query takes lists; the cube
        // list is null, so the lookup is by id only.
        JSONArray cubeIds = new JSONArray();
        cubeIds.put(conferenceId);
        return mApiFactory.queryConferenceList(cubeIds, null).map(new Func1<ConferenceBatchData, ConferenceEntity>() {
            @Override
            public ConferenceEntity call(ConferenceBatchData data) {
                // Emits null rather than failing when the response, its list or the list is empty;
                // with two conferences returned, only index 0 is emitted. Subscribers must handle
                // a null item.
                if (data != null && data.getConferences() != null && !data.getConferences().isEmpty()) {
                    return data.getConferences().get(0);
                }
                return null;
            }
        });
    }

    /**
     * 查询会议实体（根据会议的cube）
     *
     * @param cube 会议的cube
     */
    public Observable<ConferenceEntity> queryConferenceByCube(String cube) {
        // Same lookup as getConferenceDetail, but with the id list null and the cube in the second
        // list.
        JSONArray cubes = new JSONArray();
        cubes.put(cube);
        return mApiFactory.queryConferenceList(null, cubes).map(new Func1<ConferenceBatchData, ConferenceEntity>() {
            @Override
            public ConferenceEntity call(ConferenceBatchData data) {
                if (data != null && data.getConferences() != null && !data.getConferences().isEmpty()) {
                    return data.getConferences().get(0);
                }
                return null;
            }
        });
    }

    /**
     * 查询本地数据库会议列表
     */
    public Observable<List<ConferenceEntity>> queryConferenceList(long startTime, long endTime) {
        // Reads the local database only; no remote call is made.
        return getDao().queryConferenceList(startTime, endTime).map(new Func1<List<TbConference>, List<ConferenceEntity>>() {
            @Override
            public List<ConferenceEntity> call(List<TbConference> tbConferences) {
                return mMapper.convertToConferenceList(tbConferences);
            }
        });
    }

    /**
     * 快速入会
     */
    public Observable<QuickConferenceData> quickJoinConference(String conferenceCube, String password, String userId, String domain) {
        return mApiFactory.quickJoinConference(conferenceCube, password, userId, domain);
    }

    /**
     * 修改会议信息
     */
    public Observable<ConferenceUpdateData> updateConference(final Context context, final long conferenceId, final String name, final String location,
                                                             String startTime, String stopTime, String subject, String liveReplay, String emceePass) {
        // On a successful update, doOnNext starts and subscribes to a second remote query itself.
        // The outer Observable emits the update result without waiting for that refresh, and
        // refresh errors never reach the caller.
        return mApiFactory.updateConference(conferenceId, name, location, startTime, stopTime, subject, liveReplay, emceePass).doOnNext(new Action1<ConferenceUpdateData>() {
            @Override
            public void call(ConferenceUpdateData resultData) {
                JSONArray cubeIds = new JSONArray();
                cubeIds.put(conferenceId);
                mApiFactory.queryConferenceList(cubeIds, null).map(new Func1<ConferenceBatchData, ConferenceEntity>() {
                    @Override
                    public ConferenceEntity call(ConferenceBatchData data) {
                        if (data != null && data.getConferences() != null && !data.getConferences().isEmpty()) {
                            // Reads the conferences field directly, the same list the getter
                            // checks above.
                            return data.conferences.get(0);
                        }
                        return null;
                    }
                }).doOnNext(new Action1<ConferenceEntity>() {
                    @Override
                    public void call(ConferenceEntity conference) {
                        // An empty refresh response leaves the table untouched.
                        if (conference != null) {
                            TbConference tbConference = mMapper.convertToTbConference(conference);
                            getDao().add(tbConference);
                        }
                    }
                }).subscribe(new Action1<ConferenceEntity>() {
                    // The empty onNext exists because subscribing is what starts the refresh; the
                    // storing happens in doOnNext above.
                    @Override
                    public void call(ConferenceEntity conference) {
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failed refresh leaves the local row as it was.
                    }
                });
            }
        });
    }

    /**
     * 更新本地的会议状态
     */
    public void updateConferenceState(long conferenceId, int state) {
        // A synchronous local write with no server call, for callers that already know the new
        // state.
        getDao().updateConferenceState(conferenceId, state);
    }

    /**
     * 添加会议附件
     */
    public Observable<Schedule> addconferenceattachemnt(long id, String attachemnt) {
        // Pass-through; the attachment goes to the server as a single string.
        return mApiFactory.addConferenceAttachment(id, attachemnt);
    }

    /**
     * 删除会议附件
     */
    public Observable<Schedule> deleteConferenceFile(long id, JSONArray attachemnt) {
        // Pass-through; the attachments to remove are sent as a JSON array.
        return mApiFactory.deleteConferenceAttachment(id, attachemnt);
    }

}
