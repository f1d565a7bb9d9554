/*
 * Builds the form parameter maps for the app's schedule, conference, account, contact and group
 * requests and hands each map to the service returned by ApiManager.getInstance().getApiService().
 * The class keeps no fields of its own: each method makes a fresh HashMap and adds only the keys
 * that its endpoint receives. Many methods also read the session token from
 * AppSettings.getUserInfo() at call time. Most results pass through map(new ApiResultFunc<...>()),
 * so callers get the type the method declares. The methods that return ResultData give back the
 * service observable unchanged.
 */
package com.garsavan.app.data.network;

import android.text.TextUtils;

import com.ralverel.tools.util.DeviceUtils;
import com.ralverel.tools.util.Logger;
import com.garsavan.app.App;
import com.garsavan.app.data.model.remotemodel.ConferenceBatchData;
import com.garsavan.app.data.model.remotemodel.ConferenceEntity;
import com.garsavan.app.data.model.remotemodel.ConferenceListData;
import com.garsavan.app.data.model.remotemodel.ConferenceUpdateData;
import com.garsavan.app.data.model.remotemodel.ContactsListData;
import com.garsavan.app.data.model.remotemodel.DeleteContactsData;
import com.garsavan.app.data.model.remotemodel.GroupAddMemberData;
import com.garsavan.app.data.model.remotemodel.GroupDeleteData;
import com.garsavan.app.data.model.remotemodel.GroupDeleteMemberData;
import com.garsavan.app.data.model.remotemodel.GroupEntity;
import com.garsavan.app.data.model.remotemodel.GroupListData;
import com.garsavan.app.data.model.remotemodel.GroupNoticeData;
import com.garsavan.app.data.model.remotemodel.NewFriendsData;
import com.garsavan.app.data.model.remotemodel.OperateInvitationData;
import com.garsavan.app.data.model.remotemodel.QuickConferenceData;
import com.garsavan.app.data.model.remotemodel.ResultData;
import com.garsavan.app.data.model.remotemodel.Schedule;
import com.garsavan.app.data.model.remotemodel.ScheduleDeleteData;
import com.garsavan.app.data.model.remotemodel.ScheduleDetailData;
import com.garsavan.app.data.model.remotemodel.ScheduleListData;
import com.garsavan.app.data.model.remotemodel.ScheduleSearchData;
import com.garsavan.app.data.model.remotemodel.ScheduleStatusData;
import com.garsavan.app.data.model.remotemodel.UserData;
import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.data.model.remotemodel.UserListData;
import com.garsavan.app.session.AppInfoUtils;
import com.garsavan.app.session.AppSettings;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;

import rx.Observable;

/**
 * Description：Api
 */
public class ApiFactory {

    /**
     * 开启日程
     * @return
     */
    public Observable<ScheduleStatusData> openSchedule(long scheduleId) {
        // Reads the token through AppSettings.getUserInfo() when the method is called.
        // getUserInfo() must therefore return a non-null user, or the call throws a
        // NullPointerException before any request is built. The same precondition holds for every
        // method below that puts "token".
        Map<String, String> map = new HashMap<>();
        map.put("token", AppSettings.getUserInfo().token);
        map.put("scheduleId", String.valueOf(scheduleId));

        // The service observable is mapped through an ApiResultFunc whose type argument is
        // inferred from the return type, ScheduleStatusData here. Callers receive that converted
        // value, not the service's own element type.
        return ApiManager.getInstance().getApiService().openSchedule(map).map(new ApiResultFunc<>());
    }

    /**
     * 添加会议附件
     * @return
     */
    public Observable<Schedule> addConferenceAttachment(long scheduleId, String attachment) {
        Map<String, String> map = new HashMap<>();
        map.put("token", AppSettings.getUserInfo().token);
        map.put("scheduleId", String.valueOf(scheduleId));
        // The attachment string is sent exactly as given under "attachments".
        // deleteConferenceAttachment uses the same key but takes a JSONArray and serializes it
        // itself.
        map.put("attachments", attachment);

        return ApiManager.getInstance().getApiService().addConferenceAttachment(map).map(new ApiResultFunc<>());
    }

    /**
     * 删除会议附件
     * @return Schedule
     */
    public Observable<Schedule> deleteConferenceAttachment(long scheduleId, JSONArray attachment) {
        Map<String, String> map = new HashMap<>();
        map.put("token", AppSettings.getUserInfo().token);
        map.put("scheduleId", String.valueOf(scheduleId));
        // JSONArray.toString() produces compact JSON text, so an array holding 3 and 5 is sent as
        // [3,5]. A null array throws here.
        map.put("attachments", attachment.toString());

        return ApiManager.getInstance().getApiService().deleteConferenceAttachment(map).map(new ApiResultFunc<>());
    }

    /**
     * 查询日程详情
     * @return
     */
    public Observable<ScheduleDetailData> queryScheduleDetail(JSONArray ids) {
        Map<String, String> map = new HashMap<>();
        map.put("token", AppSettings.getUserInfo().token);
        // An empty array is not left out; it is sent as "[]".
        map.put("scheduleIds", ids.toString());

        return ApiManager.getInstance().getApiService().queryScheduleDetail(map).map(new ApiResultFunc<>());
    }

    /**
     * 删除日程
     * @param scheduleIds
     * @return
     */
    public Observable<ScheduleDeleteData> deleteSchedule(JSONArray scheduleIds) {
        Map<String, String> map = new HashMap<>();
        map.put("token", AppSettings.getUserInfo().token);
        // This uses the same "scheduleIds" key as queryScheduleDetail. A null array throws a
        // NullPointerException before the service is called.
        map.put("scheduleIds", scheduleIds.toString());

        return ApiManager.getInstance().getApiService().deleteSchedule(map).map(new ApiResultFunc<>());
    }

    /**
     * 关闭日程
     * @return
     */
    public Observable<ScheduleStatusData> closureSchedule(long scheduleId) {
        Map<String, String> map = new HashMap<>();
        map.put("token", AppSettings.getUserInfo().token);
        // scheduleId + "" gives the same decimal text as String.valueOf, so 42 becomes "42".
        map.put("scheduleId", scheduleId + "");

        return ApiManager.getInstance().getApiService().closureSchedule(map).map(new ApiResultFunc<>());
    }

    /**
     * 创建日程
     * @param type      日程类型
     * @param subject   主题
     * @param startTime 起始时间
     * @param endTime   结束时间
     * @param remind    提醒
     * @param repeat    重复
     */
    public Observable<Schedule> createSchedule(int type, String subject, long startTime, long endTime, String remind, String repeat, JSONArray userIds, JSONArray email, JSONArray phone) {
        Map<String, String> map = new HashMap<>();
        map.put("token", AppSettings.getUserInfo().token);
        map.put("type", String.valueOf(type));
        map.put("subject", subject);
        map.put("startTime", String.valueOf(startTime));
        map.put("endTime", String.valueOf(endTime));
        map.put("remind", remind);
        map.put("repeat", repeat);
        // The three member lists are optional, and a null or empty array leaves its key out. A
        // schedule with only internal users therefore sends "members" but neither "mailMembers"
        // nor "mobileMembers".
        if (userIds != null && userIds.length() > 0) {
            map.put("members", userIds.toString());
        }
        if (email != null && email.length() > 0) {
            map.put("mailMembers", email.toString());
        }
        if (phone != null && phone.length() > 0) {
            map.put("mobileMembers", phone.toString());
        }
        // 日志中不输出 token
        Map<String, String> logMap = new HashMap<>(map);
        // Only the copy loses the token, so the log line hides it while map still carries it to
        // createSchedule.
        logMap.remove("token");
        // HashMap.toString prints entries in hash order, so the logged order need not match the
        // order of the put calls above.
        Logger.log("创建日程的参数：" + logMap.toString());

        return ApiManager.getInstance().getApiService().createSchedule(map).map(new ApiResultFunc<>());
    }

    /**
     * 修改日程
     * @return
     */
    public Observable<Schedule> updateSchedule(long scheduleId, String subject, long startTime, long endTime, String remind, String repeat, JSONArray userIds, JSONArray email, JSONArray phone) {
        Map<String, String> map = new HashMap<>();
        map.put("token", AppSettings.getUserInfo().token);
        map.put("scheduleId", scheduleId + "");
        map.put("subject", subject);
        map.put("startTime", startTime + "");
        map.put("endTime", endTime + "");
        map.put("remind", remind);
        map.put("repeat", repeat);
        // Unlike createSchedule, all three arrays are always sent and must be non-null. An empty
        // array is sent as "[]" rather than omitted.
        map.put("members", userIds.toString());
        map.put("mailMembers", email.toString());
        map.put("mobileMembers", phone.toString());

        return ApiManager.getInstance().getApiService().updateSchedule(map).map(new ApiResultFunc<>());
    }

    /**
     * 查询会议日程列表（会议/日程/清单）
     * @return
     */
    public Observable<ConferenceListData> queryConferenceScheduleList(long time, String type) {
        Map<String, String> map = new HashMap<>();
        // The time argument is sent under the key "id", and this method adds no token. For
        // example, time 1000 goes out as id=1000, with type passed through unchanged.
        map.put("id", String.valueOf(time));
        map.put("type", type);

        return ApiManager.getInstance().getApiService().getConferenceScheduleList(map).map(new ApiResultFunc<>());
    }

    /**
     * 更新会议
     * @param conferenceId
     * @param conferenceSubject
     * @param password
     * @param members
     * @param dateTime
     * @param duration
     * @param mailMembers
     * @param phoneMembers
     * @return
     */
    public Observable<ConferenceUpdateData> updateConference(long conferenceId, String conferenceSubject, String password, String members, String dateTime, String duration,
                                                             String mailMembers, String phoneMembers) {
        HashMap<String, String> map = new HashMap<>();
        // Every field except conferenceId is optional, and a null or "" value (TextUtils.isEmpty)
        // leaves its key out. So updateConference(7, "Weekly", null, null, null, null, null, null)
        // sends only conferenceId=7 and subject=Weekly. No token is added.
        map.put("conferenceId", String.valueOf(conferenceId));
        if (!TextUtils.isEmpty(conferenceSubject))
            map.put("subject", conferenceSubject);
        if (!TextUtils.isEmpty(password))
            map.put("password", password);
        if (!TextUtils.isEmpty(members))
            map.put("members", members);
        if (!TextUtils.isEmpty(dateTime))
            map.put("startTime", String.valueOf(dateTime));
        if (!TextUtils.isEmpty(duration))
            map.put("howlong", String.valueOf(duration));
        if (!TextUtils.isEmpty(mailMembers))
            map.put("mailMembers", mailMembers);
        if (!TextUtils.isEmpty(phoneMembers))
            map.put("mobileMembers", phoneMembers);

        return ApiManager.getInstance().getApiService().updateConference(map).map(new ApiResultFunc<ConferenceUpdateData>());
    }

    /**
     * 取消会议
     *
     * @param conferenceId
     * @return
     */
    public Observable<ResultData> cancelConference(long conferenceId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("token", AppSettings.getUserInfo().token);
        map.put("conferenceId", String.valueOf(conferenceId));

        // No ApiResultFunc is applied here, so subscribers receive the ResultData exactly as the
        // service observable emits it.
        return ApiManager.getInstance().getApiService().cancelConference(map);
    }

    /**
     * 邀请相关
     */

    /**
     * 获取邀请列表
     *
     * @return
     */
    public Observable<ScheduleListData> queryScheduleInvitationList(long startTime, long endTime, long nextScheduleId) {
        Map<String, String> map = new HashMap<>();
        map.put("token", AppSettings.getUserInfo().token);
        map.put("startTime", String.valueOf(startTime));
        map.put("endTime", String.valueOf(endTime));
        // All three values are always sent, zeros included. A first call with nextScheduleId 0
        // still sends nextScheduleId=0.
        map.put("nextScheduleId", String.valueOf(nextScheduleId));

        return ApiManager.getInstance().getApiService().queryInvitationList(map).map(new ApiResultFunc<>());
    }


    /**
     * 处理邀请
     *
     * @param scheduleId
     * @param status
     * @return
     */
    public Observable<OperateInvitationData> updateScheduleInvitationStatus(long scheduleId, int status) {
        Map<String, String> map = new HashMap<>();
        map.put("token", AppSettings.getUserInfo().token);
        map.put("scheduleId", String.valueOf(scheduleId));
        // The int status is sent under "operation" as decimal text, so 1 becomes "1". This method
        // does not check which values are valid.
        map.put("operation", String.valueOf(status));

        return ApiManager.getInstance().getApiService().operateInvitation(map).map(new ApiResultFunc<>());
    }


    /**
     * 集合箱相关
     */

    /**
     * 获取集合箱 list
     *
     * @param updateTime // 改集合箱事件更新时间
     * @param beginTime
     * @param endTime
     * @param status
     * @param nextScheduleId
     * @return
     */
    public Observable<ScheduleListData> getCollectionBoxList(long updateTime, long beginTime, long endTime, int status, long nextScheduleId) {
        Map<String, String> map = new HashMap<>();
        map.put("token", AppSettings.getUserInfo().token);
        // updateTime is always sent, even when it is 0, unlike the two time bounds below.
        map.put("updateTime", String.valueOf(updateTime));
        // A bound of 0 or less is left out of the request, and only positive times are sent.
        if (beginTime > 0) {
            map.put("startTime", String.valueOf(beginTime));
        }
        if (endTime > 0) {
            map.put("endTime", String.valueOf(endTime));
        }
        // status and nextScheduleId are sent whatever their value, so status 0 still produces
        // status=0.
        map.put("status", String.valueOf(status));
        map.put("nextScheduleId", String.valueOf(nextScheduleId));

        return ApiManager.getInstance().getApiService().queryCollectionBoxList(map).map(new ApiResultFunc<>());
    }

    /**
     * 查询集合箱中日程
     *
     * @param updateTime
     * @param beginTime
     * @param endTime
     * @param nextScheduleId
     * @return
     */
    public Observable<ScheduleListData> queryScheduleList(long updateTime, long beginTime, long endTime, long nextScheduleId) {
        Map<String, String> map = new HashMap<>();
        map.put("token", AppSettings.getUserInfo().token);
        // This calls the same queryCollectionBoxList endpoint as getCollectionBoxList, with the
        // same token, updateTime and bound rules, but without "status". For example,
        // queryScheduleList(10, 0, 500, 0) sends token, updateTime=10, endTime=500 and
        // nextScheduleId=0, with no startTime.
        map.put("updateTime", String.valueOf(updateTime));
        if (beginTime > 0) {
            map.put("startTime", String.valueOf(beginTime));
        }
        if (endTime > 0) {
            map.put("endTime", String.valueOf(endTime));
        }
        map.put("nextScheduleId", String.valueOf(nextScheduleId));

        return ApiManager.getInstance().getApiService().queryCollectionBoxList(map).map(new ApiResultFunc<>());
    }

    /**
     * 搜索集合箱
     *
     * @param key
     * @param nextScheduleId
     * @return
     */
    public Observable<ScheduleListData> searchCollectionBox(String key, long nextScheduleId) {
        Map<String, String> map = new HashMap<>();
        map.put("token", AppSettings.getUserInfo().token);
        map.put("key", key);
        // searchSchedule builds the same map for a different endpoint.
        map.put("nextScheduleId", String.valueOf(nextScheduleId));

        // The service call differs from searchSchedule, and so does the declared result:
        // ScheduleListData here, ScheduleSearchData there.
        return ApiManager.getInstance().getApiService().searchCollectionBox(map).map(new ApiResultFunc<>());
    }

    /**
     * 搜索日程
     *
     * @param key
     * @param nextScheduleId
     * @return
     */
    public Observable<ScheduleSearchData> searchSchedule(String key, long nextScheduleId) {
        Map<String, String> map = new HashMap<>();
        map.put("token", AppSettings.getUserInfo().token);
        map.put("key", key);
        map.put("nextScheduleId", String.valueOf(nextScheduleId));

        return ApiManager.getInstance().getApiService().searchSchedule(map).map(new ApiResultFunc<>());
    }


/////////////////////////////////// ↑↑    日程相关开发    ↑↑/////////////////////////////////

    /**
     * 快速加入会议
     *
     * @param conId        会议编号
     * @param conPassword  会议密码
     * @param displayName  显示会议名字
     * @param uniqueUserId 用户唯一标识字符串
     * @return
     */
    public Observable<QuickConferenceData> quickJoinConference(String conId, String conPassword, String displayName, String uniqueUserId) {
        Map<String, String> map = new HashMap<>();
        // The conference number is sent under "conNo". No token is read, so this call does not
        // depend on AppSettings holding a user.
        map.put("conNo", conId);
        if (!TextUtils.isEmpty(conPassword))
            map.put("conPassword", conPassword);

        // "plat" is fixed to "Android", and uniqueUserId is sent under "userName", not under an id
        // key.
        map.put("plat", "Android");
        map.put("displayName", displayName);
        map.put("userName", uniqueUserId);

        return ApiManager.getInstance().getApiService().quickJoinConference(map).map(new ApiResultFunc<QuickConferenceData>());
    }

    /**
     * 创建会议
     *
     * @param conferenceSubject 会议主题
     * @param password          会议密码
     * @param dateTime          会议开始时间
     * @param duration          会议时长
     * @param members           内部用户
     * @param mailMembers       邮箱用户
     * @param phoneMembers      手机用户
     * @return
     */
    public Observable<ConferenceEntity> createConference(String conferenceSubject, String password, long dateTime, long duration,
                                                         JSONArray members, JSONArray mailMembers, JSONArray phoneMembers,
                                                         JSONArray attachments, long groupId) {
        HashMap<String, String> map = new HashMap<>();
        // subject, startTime and howLong are always sent. The long dateTime and duration are
        // written as decimal text.
        map.put("token", AppSettings.getUserInfo().token);
        map.put("subject", conferenceSubject);
        if (!TextUtils.isEmpty(password))
            map.put("password", password);
        map.put("startTime", String.valueOf(dateTime));
        map.put("howLong", String.valueOf(duration));
        // Only null leaves a member or attachment key out. Unlike createSchedule, an empty
        // JSONArray is still sent, as "[]".
        if (members != null)
            map.put("members", members.toString());
        if (mailMembers != null)
            map.put("mailMembers", mailMembers.toString());
        if (phoneMembers != null)
            map.put("mobileMembers", phoneMembers.toString());
        if (attachments != null)
            map.put("attachments", attachments.toString());
        // A groupId of 0 or less adds no "groupId" key, so 0 creates the conference without one.
        if (groupId > 0) {
            map.put("groupId", String.valueOf(groupId));//群组id
        }

        return ApiManager.getInstance().getApiService().createConference(map).map(new ApiResultFunc<ConferenceEntity>());
    }

    /**
     * 关闭会议
     *
     * @param conferenceId 会议id
     * @return
     */
    public Observable<ResultData> closeConference(long conferenceId) {
        Map<String, String> map = new HashMap<>();
        map.put("token", AppSettings.getUserInfo().token);
        map.put("conferenceId", String.valueOf(conferenceId));// 会议id

        // Like cancelConference, this returns the ResultData observable without an ApiResultFunc.
        return ApiManager.getInstance().getApiService().closeConference(map);
    }

    /**
     * 查询会议列表
     * <p>
     * （1）按 ids 查询;
     * （2）按 cubes 查询;
     *
     * @param ids
     * @param cubes
     * @return
     */
    public Observable<ConferenceBatchData> queryConferenceList(JSONArray ids, JSONArray cubes) {
        HashMap<String, String> map = new HashMap<>();
        // The two filters are optional and independent. With ids [1,2] and cubes null, only "ids"
        // is sent. With both null the map is empty and the request carries no filter.
        if (ids != null)
            map.put("ids", ids.toString());
        if (cubes != null)
            map.put("cubes", cubes.toString());

        return ApiManager.getInstance().getApiService().getConferenceList(map).map(new ApiResultFunc<ConferenceBatchData>());
    }


    /**
     * 验证账号是否已存在
     *
     * @param key 账号
     * @return
     */
    public Observable<ResultData<UserData>> checkAccountExisted(String key) {
        Map<String, String> map = new HashMap<>();
        // No token is added, and the ResultData<UserData> is returned unconverted, unlike
        // queryUserDetail, which maps to UserData.
        map.put("key", key);

        return ApiManager.getInstance().getApiService().checkAccountExisted(map);
    }

    /**
     * 自动登录
     */
    public Observable<UserData> autoLogin() {
        Map<String, String> map = new HashMap<>();
        // This reuses the login endpoint but sends only the token: no credentials, plat, version,
        // vendor or clientId.
        map.put("token", AppSettings.getUserInfo().token);
        return ApiManager.getInstance().getApiService().login(map).map(new ApiResultFunc<UserData>());
    }

    /**
     * 登录
     *
     * @param account
     * @param password
     * @return
     */
    public Observable<UserData> login(String account, String password) {
        Map<String, String> map = new HashMap<>();
        // "direct" is always the string "false".
        map.put("direct", "false");
        if (account.matches("^[a-z0-9A-Z_]+([-|\\.][a-z0-9A-Z_]+)*[-|\\.]?@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)*\\.)+[a-zA-Z]{2,}$")) {
            map.put("email", account);
        } else {
            map.put("mobile", account);
        }
        map.put("pwd", password);
        map.put("plat", "Android");
        // version is the version name from AppInfoUtils for the application context; clientId also
        // comes from AppInfoUtils, and vendor from DeviceUtils.
        map.put("version", AppInfoUtils.getVersionName(App.getAppContext()));
        map.put("vendor", DeviceUtils.getVendor());
        map.put("clientId", AppInfoUtils.getClientId());

        return ApiManager.getInstance().getApiService().login(map).map(new ApiResultFunc<UserData>());
    }

    /**
     * 使用邮箱来注册
     *
     * @param name
     * @param email
     * @param pwd
     * @return
     */
    public Observable<ResultData> registerByEmail(String name, String pwd, String email) {
        // Registration sends no token, only the three values under "name", "pwd" and "email".
        Map<String, String> map = new HashMap<>();
        map.put("name", name);
        map.put("pwd", pwd);
        map.put("email", email);

        return ApiManager.getInstance().getApiService().registerByEmail(map);
    }

    /**
     * 使用email修改密码
     *
     * @param email
     * @return
     */
    public Observable<ResultData> updatePasswordByEmail(String email) {
        Map<String, String> map = new HashMap<>();
        map.put("email", email);

        return ApiManager.getInstance().getApiService().updatePasswordByEmail(map);
    }

    /**
     * 验证用户邮箱
     *
     * @param id    用户id
     * @param email
     * @return
     */
    public Observable<ResultData> verifyEmail(String id, String email) {
        Map<String, String> map = new HashMap<>();
        // This needs the stored token, unlike the other email calls around it.
        map.put("token", AppSettings.getUserInfo().token);
        map.put("id", id);
        map.put("email", email);

        return ApiManager.getInstance().getApiService().verifyEmail(map);
    }

    /**
     * 使用qq登录
     *
     * @param qqOpenId
     * @param qqAccessToken
     * @return
     */
    public Observable<UserData> loginByQq(String qqOpenId, String qqAccessToken) {
        // The raw Map type means the compiler does not check key or value types, although every
        // value put here is a String.
        Map map = new HashMap();
        map.put("accessToken", qqAccessToken);
        map.put("openId", qqOpenId);
        map.put("plat", "Android");
        map.put("vendor", DeviceUtils.getVendor());
        // version here is DeviceUtils.getVersionCode() turned into text by concatenation, while
        // login sends the version name from AppInfoUtils.
        map.put("version", "" + DeviceUtils.getVersionCode());
        // Both getUserInfo() and lastClientId are checked, and "" is sent when either is null. So
        // this call works without a stored user, unlike the token-based methods.
        map.put("clientId", AppSettings.getUserInfo() != null && AppSettings.getUserInfo().lastClientId != null ? AppSettings.getUserInfo().lastClientId : "");

        return ApiManager.getInstance().getApiService().loginByQq(map).map(new ApiResultFunc<UserData>());
    }

    /**
     * 使用微博登录
     *
     * @param sinaUserId
     * @param sinaAccessToken
     * @return
     */
    public Observable<UserData> loginByWeiBo(String sinaUserId, String sinaAccessToken) {
        // The Weibo user id is sent under "uid"; this map has no clientId.
        Map map = new HashMap();
        map.put("accessToken", sinaAccessToken);
        map.put("uid", sinaUserId);
        map.put("plat", "Android");
        map.put("vendor", DeviceUtils.getVendor());
        map.put("version", "" + DeviceUtils.getVersionCode());

        return ApiManager.getInstance().getApiService().loginByWeiBo(map).map(new ApiResultFunc<UserData>());
    }

    /**
     * 使用微信登录
     *
     * @param openId
     * @param accessToken weixin token
     * @return
     */
    public Observable<UserData> loginByWeixin(String openId, String accessToken) {
        // Unlike the QQ and Weibo calls, this map has neither "plat" nor "clientId".
        Map map = new HashMap();
        map.put("accessToken", accessToken);
        map.put("openId", openId);
        map.put("vendor", DeviceUtils.getVendor());
        map.put("version", "" + DeviceUtils.getVersionCode());

        return ApiManager.getInstance().getApiService().loginByWeiXin(map).map(new ApiResultFunc<UserData>());
    }

    /**
     * 验证邮箱是否已存在
     *
     * @param email 邮箱
     * @return
     */
    public Observable<ResultData> checkEmailExisted(String email) {
        Map<String, String> map = new HashMap<>();
        map.put("email", email);

        return ApiManager.getInstance().getApiService().checkEmailExisted(map);
    }


    /**
     * 验证手机号
     *
     * @param id         用户id
     * @param mobile     手机号
     * @param verifyCode 验证码
     */

    public Observable<ResultData<UserData>> verifyMobile(String id, String mobile, String verifyCode) {
        Map<String, String> map = new HashMap<>();
        // A stored token is required; id, mobile and verifyCode are sent unfiltered.
        map.put("token", AppSettings.getUserInfo().token);
        map.put("id", id);
        map.put("mobile", mobile);
        map.put("verifyCode", verifyCode);

        return ApiManager.getInstance().getApiService().verifyMobile(map);
    }

    /**
     * 用手机号注册
     *
     * @param name       用户姓名
     * @param email      邮箱
     * @param mobile     手机号
     * @param verifyCode 验证码
     * @param sex        性别
     * @param pwd
     * @return
     */
    public Observable<ResultData> registerByMobile(String name, String email, String mobile, String verifyCode, String sex, String pwd) {
        // None of the six fields is filtered. A null argument is still put into the map, as a null
        // value.
        Map<String, String> map = new HashMap<>();
        map.put("name", name);
        map.put("email", email);
        map.put("mobile", mobile);
        map.put("verifyCode", verifyCode);
        map.put("sex", sex);
        map.put("pwd", pwd);

        return ApiManager.getInstance().getApiService().registerByMobile(map);
    }

    /**
     * 提交提出的反馈意见
     *
     * @param email   用户邮箱
     * @param content 反馈内容
     * @return
     */

    public Observable<ResultData> submitFeedback(String email, String content) {
        Map<String, String> map = new HashMap<>();
        map.put("token", AppSettings.getUserInfo().token);
        map.put("email", email);
        map.put("content", content);

        return ApiManager.getInstance().getApiService().submitFeedback(map);
    }

    /**
     * 修改密码
     *
     * @param oldPwd 旧密码
     * @param newPwd 新密码
     * @return
     */
    public Observable<ResultData> updatePassword(String oldPwd, String newPwd) {
        Map<String, String> map = new HashMap<>();
        map.put("token", AppSettings.getUserInfo().token);
        map.put("oldPwd", oldPwd);
        map.put("newPwd", newPwd);

        return ApiManager.getInstance().getApiService().updatePassword(map);
    }

    /**
     * 验证电话修改密码验证
     *
     * @param mobile  手机号
     * @param verCode 验证码
     * @return
     */
    public Observable<ResultData> updatePasswordByMobile(String mobile, String verCode, String newPwd) {
        Map<String, String> map = new HashMap<>();
        // The new password goes under "password", while updatePassword uses "newPwd". No token is
        // added here.
        map.put("mobile", mobile);
        map.put("verifyCode", verCode);
        map.put("password", newPwd);

        return ApiManager.getInstance().getApiService().updatePasswordByMobile(map);
    }

    /**
     * 获取验证码
     *
     * @param mobile 手机号
     * @return
     */

    public Observable<ResultData> getVerificationCode(String mobile) {
        Map<String, String> map = new HashMap<>();
        map.put("mobile", mobile);

        return ApiManager.getInstance().getApiService().getVerificationCode(map);
    }

    /**
     * 验证验证码
     *
     * @param mobile     手机号
     * @param verifyCode 验证码
     * @return
     */
    public Observable<ResultData> checkVerificationCode(String mobile, String verifyCode) {
        Map<String, String> map = new HashMap<>();
        // No token is read; only mobile and verifyCode are sent.
        map.put("mobile", mobile);
        map.put("verifyCode", verifyCode);

        return ApiManager.getInstance().getApiService().checkVerificationCode(map);
    }

    /**
     * 上传用户头像文件
     *
     * @param id       用户id
     * @param fileName 文件名
     * @return
     */
    public Observable<UserData> uploadUserFace(String id, String fileName) {
        Map<String, String> map = new HashMap<>();
        map.put("token", AppSettings.getUserInfo().token);
        map.put("id", id);
        // The path is wrapped in a File without an existence check here. file.getName() takes the
        // last path segment, so "/sdcard/a/face.jpg" gives the part filename "face.jpg" in form
        // field "file".
        File file = new File(fileName);
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestBody);

        // token and id travel in the map, separately from the multipart file part.
        return ApiManager.getInstance().getApiService().uploadUserFace(map, body).map(new ApiResultFunc<UserData>());
    }

    /**
     * 按用户id查询用户资料
     *
     * @param id 用户id
     * @return
     */
    public Observable<UserData> queryUserDetail(long id) {
        Map<String, String> map = new HashMap<>();
        // All three queryUserDetail overloads call the same endpoint, and only the lookup key
        // differs: "id" here, "cube" and "email"/"mobile" in the others.
        map.put("id", String.valueOf(id));

        return ApiManager.getInstance().getApiService().queryUserDetail(map).map(new ApiResultFunc<UserData>());

    }

    /**
     * 按 cube 查询用户资料
     *
     * @param account
     * @return
     */
    public Observable<UserData> queryUserDetail(String account) {
        Map<String, String> map = new HashMap<>();
        // The account string is sent under "cube".
        map.put("cube", account);

        return ApiManager.getInstance().getApiService().queryUserDetail(map).map(new ApiResultFunc<UserData>());

    }

    /**
     * 查询用户资料
     *
     * @param email
     * @param phone
     * @return
     */
    public Observable<UserData> queryUserDetail(String email, String phone) {
        Map<String, String> map = new HashMap<>();
        // Either key may be present, or both. If both arguments are empty, the map is empty and
        // the request names no user.
        if (!TextUtils.isEmpty(email))
            map.put("email", email);
        if (!TextUtils.isEmpty(phone))
            map.put("mobile", phone);

        return ApiManager.getInstance().getApiService().queryUserDetail(map).map(new ApiResultFunc<UserData>());
    }

    /**
     * 提交投诉
     *
     * @param tenantId
     * @param groupId  群聊id
     * @param causes   投诉原因
     * @param addition 投诉附加内容
     * @return
     */

    public Observable<ResultData> submitComplaint(long tenantId, long groupId, JSONArray causes, String addition) {
        Map<String, String> map = new HashMap<>();
        map.put("token", AppSettings.getUserInfo().token);
        // tenantId and groupId are sent only when positive, so 0 leaves each key out.
        if (tenantId > 0)
            map.put("tenantId", String.valueOf(tenantId));
        if (groupId > 0)
            map.put("groupId", String.valueOf(groupId));

        // causes must be non-null. The addition text is sent under the key "addtion", spelled as
        // written.
        map.put("causes", causes.toString());
        map.put("addtion", addition);

        return ApiManager.getInstance().getApiService().submitComplaint(map);
    }

    /**
     * 扫码登录
     *
     * @param id       用户id
     * @param qrKey    秘钥
     * @param isSignIn 是否登录
     * @return
     */
    public Observable<ResultData> scanLogin(String id, String qrKey, String isSignIn) {
        Map<String, String> map = new HashMap<>();
        map.put("token", AppSettings.getUserInfo().token);
        map.put("id", id);
        map.put("qrKey", qrKey);
        // isSignIn is passed through as text under "isLogin", with no conversion.
        map.put("isLogin", isSignIn);

        return ApiManager.getInstance().getApiService().scanLogin(map);
    }

    /**
     * 更新群组名称
     *
     * @param groupId
     * @return
     */

    public Observable<GroupEntity> updateGroupName(long groupId, String groupName) {
        Map<String, String> map = new HashMap<>();
        // Group calls add no token; the group is named by the "id" key.
        map.put("id", String.valueOf(groupId));
        map.put("name", groupName);

        return ApiManager.getInstance().getApiService().updateGroupName(map).map(new ApiResultFunc<GroupEntity>());
    }

    /**
     * 列出群组中成员
     *
     * @return
     */
    public Observable<GroupEntity> queryGroupDetail(long id) {
        Map<String, String> map = new HashMap<>();
        // This shares its endpoint with the String overload, which sends "cube" instead of "id".
        map.put("id", String.valueOf(id));

        return ApiManager.getInstance().getApiService().queryGroupDetail(map).map(new ApiResultFunc<GroupEntity>());
    }

    /**
     * 列出群组中成员
     *
     * @param cube
     * @return
     */
    public Observable<GroupEntity> queryGroupDetail(String cube) {
        Map<String, String> map = new HashMap<>();
        map.put("cube", cube);

        return ApiManager.getInstance().getApiService().queryGroupDetail(map).map(new ApiResultFunc<GroupEntity>());
    }


    /**
     * 新增群组成员
     *
     * @return
     */
    public Observable<GroupAddMemberData> addGroupMembers(long groupId, JSONArray members) {
        Map<String, String> map = new HashMap<>();
        map.put("id", String.valueOf(groupId));
        // New members go under "addMembers", and deleteGroupMembers uses "remMembers" for the same
        // endpoint shape.
        map.put("addMembers", members.toString());

        return ApiManager.getInstance().getApiService().addGroupMembers(map).map(new ApiResultFunc<GroupAddMemberData>());
    }

    /**
     * 删除群组成员
     *
     * @return
     */
    public Observable<GroupDeleteMemberData> deleteGroupMembers(long groupId, JSONArray members) {
        Map<String, String> map = new HashMap<>();
        map.put("id", String.valueOf(groupId));
        map.put("remMembers", members.toString());

        return ApiManager.getInstance().getApiService().deleteGroupMembers(map).map(new ApiResultFunc<GroupDeleteMemberData>());
    }


    /**
     * 删除群组
     *
     * @return
     */
    public Observable<GroupDeleteData> deleteGroup(long groupId) {
        Map<String, String> map = new HashMap<>();
        map.put("id", String.valueOf(groupId));

        return ApiManager.getInstance().getApiService().deleteGroup(map).map(new ApiResultFunc<GroupDeleteData>());
    }

    /**
     * 创建群组
     *
     * @return
     */
    public Observable<GroupEntity> createGroup(JSONArray userIds, String groupName) {
        Map<String, String> map = new HashMap<>();
        // userIds must be non-null; an empty array is sent as "[]".
        map.put("members", userIds.toString());
        map.put("name", groupName);

        return ApiManager.getInstance().getApiService().createGroup(map).map(new ApiResultFunc<GroupEntity>());
    }

    /**
     * 申请添加联系人
     *
     * @param id
     * @param addition
     * @return
     */
    public Observable<ResultData> applyContacts(String id, String addition) {
        Map<String, String> map = new HashMap<>();
        // No token is added; id and addition are sent as given.
        map.put("id", id);
        map.put("addition", addition);

        return ApiManager.getInstance().getApiService().applyContacts(map);
    }

    /**
     * 处理好友申请
     *
     * @param index
     * @param action
     * @return
     */
    public Observable<ResultData> dealApply(String index, String action) {
        Map<String, String> map = new HashMap<>();
        // index and action are plain strings passed through unchanged.
        map.put("index", index);
        map.put("action", action);

        return ApiManager.getInstance().getApiService().dealApply(map);
    }

    /**
     * 查询联系人列表
     *
     * @return
     */
    public Observable<ContactsListData> queryContactsList() {
        // The service method takes no parameter map, so nothing here reads the token.
        return ApiManager.getInstance().getApiService().queryContactsList().map(new ApiResultFunc<>());
    }

    /**
     * 查询新朋友列表
     *
     * @return
     */
    public Observable<NewFriendsData> queryAllNewFriends() {
        return ApiManager.getInstance().getApiService().queryAllNewFriends().map(new ApiResultFunc<>());
    }

    /**
     * 查询群组列表
     *
     * @return
     */
    public Observable<GroupListData> queryGroupList() {
        return ApiManager.getInstance().getApiService().queryGroupList().map(new ApiResultFunc<>());
    }


    /**
     * 搜索用户
     *
     * @param key
     * @return
     */
    public Observable<UserListData> searchUser(String key) {
        Map<String, String> map = new HashMap<>();
        map.put("key", key);

        return ApiManager.getInstance().getApiService().searchUser(map).map(new ApiResultFunc<UserListData>());
    }

    /**
     * 退出登录
     *
     * @return
     */
    public Observable<ResultData<UserEntity>> signOut() {
        // This has no parameters and no ApiResultFunc, so subscribers receive
        // ResultData<UserEntity> as emitted.
        return ApiManager.getInstance().getApiService().signOut();
    }

    /**
     * 更新用户信息
     *
     * @param id       用户id
     * @param name     用户名称
     * @param sex      性别
     * @param mobile   手机号
     * @param email    邮箱
     * @param business 行业
     * @param industry
     * @param birthday
     */
    public Observable<UserData> updateUserInfo(String id, String name, String sex, String mobile, String email, String business, String industry, String birthday) {
        Map<String, String> map = new HashMap<>();
        // The filters differ by field. name, sex, business, industry and birthday are left out
        // when null or "". mobile and email are left out only when null, so "" is still sent. For
        // example, updateUserInfo("9", "", null, "", null, null, null, null) sends id=9 and
        // mobile="" only.
        map.put("id", id);
        if (!TextUtils.isEmpty(name))
            map.put("name", name);
        if (!TextUtils.isEmpty(sex))
            map.put("sex", sex);
        if (mobile != null)
            map.put("mobile", mobile);
        if (email != null)
            map.put("email", email);
        if (!TextUtils.isEmpty(business))
            map.put("business", business);
        if (!TextUtils.isEmpty(industry))
            map.put("industry", industry);
        if (!TextUtils.isEmpty(birthday))
            map.put("birthday", birthday);

        return ApiManager.getInstance().getApiService().updateUserInfo(map).map(new ApiResultFunc<UserData>());
    }

    /**
     * 分批查询用户资料
     *
     * @param ids
     * @return
     */
    public Observable<UserListData> queryUserList(JSONArray ids) {
        Map<String, String> map = new HashMap<>();
        // ids must be non-null; an empty array is sent as "[]".
        map.put("ids", ids.toString());

        return ApiManager.getInstance().getApiService().queryUserList(map).map(new ApiResultFunc<UserListData>());
    }

    /**
     * 批量删除联系人
     *
     * @param contactsIds
     * @return
     */
    public Observable<DeleteContactsData> deleteContacts(JSONArray contactsIds) {
        HashMap<String, String> map = new HashMap<>();
        // Contact ids use the same "ids" key as queryUserList.
        map.put("ids", contactsIds.toString());

        return ApiManager.getInstance().getApiService().deleteContacts(map).map(new ApiResultFunc<DeleteContactsData>());
    }

    //////////////*群公告接口*////////////

    /**
     * 查询群公告列表
     *
     * @param groupId
     * @return
     */
    public Observable<GroupNoticeData> queryGroupNotice(long groupId) {
        Map<String, String> map = new HashMap<>();
        // The group id goes under "id", and no token is added.
        map.put("id", String.valueOf(groupId));

        return ApiManager.getInstance().getApiService().queryGroupNotices(map).map(new ApiResultFunc<GroupNoticeData>());
    }

    /**
     * 发布群公告
     *
     * @param groupId
     * @param content
     * @return
     */
    public Observable<GroupNoticeData> updateGroupNotices(long groupId, long notifyId, String content) {
        Map<String, String> map = new HashMap<>();
        map.put("id", String.valueOf(groupId));
        // A notifyId of 0 or less omits "noticeId", so updateGroupNotices(5, 0, "hi") sends only
        // id=5 and content=hi.
        if (notifyId > 0)
            map.put("noticeId", String.valueOf(notifyId));//非必传
        map.put("content", content);

        return ApiManager.getInstance().getApiService().updateGroupNotices(map).map(new ApiResultFunc<GroupNoticeData>());
    }

    /**
     * 改变群里自己的名字
     *
     * @return
     */
    public Observable<GroupEntity> updateGroupMyName(long groupId, String groupMyName) {
        Map<String, String> map = new HashMap<>();
        map.put("id", String.valueOf(groupId));
        // The alias is sent under "myAlias" as given; null is not filtered out.
        map.put("myAlias", groupMyName);

        return ApiManager.getInstance().getApiService().updateGroupMyName(map).map(new ApiResultFunc<GroupEntity>());
    }

}
