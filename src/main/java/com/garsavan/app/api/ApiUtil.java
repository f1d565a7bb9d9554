/*
 * Builds request parameters for the app's remote calls and returns RxJava 1 Observables of the
 * results. Each method with arguments packs them into a new String-to-String HashMap, converting
 * numbers with String.valueOf and JSONArrays with toString, and passes it to the matching call on
 * ApiManager.getInstance().getApiService(). Most methods then map the response through
 * ApiResultFunc so subscribers get the payload type, while some return the ResultData envelope or
 * the service Observable unchanged. Most also compose c_2.normalSchedulers, but several schedule,
 * group-member, conference-creation and feedback methods leave that step to the caller. The token
 * is either passed in by the caller or read from k.getInstance().token, depending on the method.
 */
package com.garsavan.app.api;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralverel.tools.d.e;
import com.ralverel.tools.d.i;
import com.garsavan.app.App;
import com.garsavan.app.b.c_2;
import com.garsavan.app.c.b_2;
import com.garsavan.app.c.k;
import com.garsavan.app.data.entity.Conference;
import com.garsavan.app.data.entity.ConferenceBatchData;
import com.garsavan.app.data.entity.ConferenceFeedBackData;
import com.garsavan.app.data.entity.ConferenceListData;
import com.garsavan.app.data.entity.ConferenceUpdateData;
import com.garsavan.app.data.entity.ContactsListData;
import com.garsavan.app.data.entity.DelEventData;
import com.garsavan.app.data.entity.DelMeFriendData;
import com.garsavan.app.data.entity.Group;
import com.garsavan.app.data.entity.GroupAddMemberData;
import com.garsavan.app.data.entity.GroupDeleteData;
import com.garsavan.app.data.entity.GroupDeleteMemberData;
import com.garsavan.app.data.entity.GroupListData;
import com.garsavan.app.data.entity.GroupNoticeData;
import com.garsavan.app.data.entity.NewFriendsData;
import com.garsavan.app.data.entity.OperateInvitationData;
import com.garsavan.app.data.entity.QuickConferenceData;
import com.garsavan.app.data.entity.ResultData;
import com.garsavan.app.data.entity.Schedule;
import com.garsavan.app.data.entity.ScheduleDeleteData;
import com.garsavan.app.data.entity.ScheduleDetailData;
import com.garsavan.app.data.entity.ScheduleListData;
import com.garsavan.app.data.entity.ScheduleStatusData;
import com.garsavan.app.data.entity.ThirdLoginResultData;
import com.garsavan.app.data.entity.User;
import com.garsavan.app.data.entity.UserData;
import com.garsavan.app.data.entity.UserListData;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;

import rx.Observable;
import rx.functions.Func1;

/**
 * Has no fields and only static methods, so calls share no state and can be made in any order; the
 * maps are built fresh inside each method.
 */
public class ApiUtil {

    /**
     * 一键登录
     *
     * @param token
     * @return
     */
    public static Observable<UserData> autoLogin(String token) {
        // Sends only the token, to the same service login call that login uses; none of login's
        // direct, plat, version, vendor or clientId keys are added here.
        Map<String, String> map = new HashMap<>();
        map.put("token", token);

        // ApiResultFunc turns the service response into a UserData payload before the
        // c_2.normalSchedulers step, the same chain most methods in this class use.
        return ApiManager.getInstance().getApiService()
                .login(map)
                .map(new ApiResultFunc<UserData>())
                .compose(c_2.<UserData>normalSchedulers());
    }

    /**
     * 登录
     *
     * @param account  帐号
     * @param password 密码
     * @return
     */
    public static Observable<UserData> login(String account, String password) {
        Map<String, String> map = new HashMap<>();
        // The value is the string "false", not a boolean, because every value in these maps must
        // be a String.
        map.put("direct", "false");
        // The pattern is compiled again on every call. It accepts runs of letters, digits or
        // underscores, each optionally followed by one '-', '|' or '.', then '@', then one or more
        // letter-or-digit labels each ending in '.', and a final suffix of at least two letters. A
        // digits-only account has no '@', fails the match, and is sent as mobile; account must not
        // be null, because Pattern.matcher throws on null input.
        Pattern emailPattern = Pattern.compile("^([a-z0-9A-Z_]+[-|\\.]?)+@([a-z0-9A-Z]+?\\.)+[a-zA-Z]{2,}$");
        // Only one of the email and mobile keys is ever put, so the service gets the account under
        // the key chosen by the regex and never both.
        if (emailPattern.matcher(account).matches()) {//邮箱登录
            map.put("email", account);
        } else {//手机号登录
            map.put("mobile", account);
        }

        map.put("pwd", password);
        map.put("plat", "Android");
        // The version here comes from b_2.getVersionName with App.getContext() and the clientId
        // from b_2.getClientId, while the third-party logins below take version from e.e() and,
        // for QQ, the clientId from k.getInstance().lastClientId.
        map.put("version", b_2.getVersionName(App.getContext()));
        map.put("vendor", e.a());
        map.put("clientId", b_2.getClientId());

        return ApiManager.getInstance().getApiService()
                .login(map)
                .map(new ApiResultFunc<UserData>())
                .compose(c_2.<UserData>normalSchedulers());
    }

    /**
     * 退出登录
     *
     * @return
     */
    public static Observable<ResultData<User>> signOut() {
        // Sends no parameters and skips ApiResultFunc, so the subscriber gets the whole
        // ResultData<User> envelope and must read the outcome from it.
        return ApiManager.getInstance().getApiService()
                .signOut()
                .compose(c_2.<ResultData<User>>normalSchedulers());
    }

    /**
     * 邮箱注册
     *
     * @param pwd   密码
     * @param email 邮箱地址
     * @return
     */
    public static Observable<ResultData> registerByEmail(String name, String pwd, String email) {
        // All three values are put without checks; a null argument becomes a null-valued entry,
        // since HashMap accepts null values. The raw ResultData is returned as is.
        Map<String, String> map = new HashMap<>();
        map.put("name", name);
        map.put("pwd", pwd);
        map.put("email", email);

        return ApiManager.getInstance().getApiService()
                .registerByEmail(map)
                .compose(c_2.<ResultData>normalSchedulers());
    }

    /**
     * 注册绑定
     *
     * @param pwd        密码
     * @param mobile     手机号码
     * @param verifyCode 验证码
     * @return
     */
    public static Observable<ResultData> registerByMobile(String name, String pwd, String mobile, String email, String verifyCode, String sex) {
        // All six values are put as given, with no emptiness checks, unlike updateUserInfo, which
        // drops empty optional fields.
        Map<String, String> map = new HashMap<>();
        map.put("name", name);
        map.put("email", email);
        map.put("mobile", mobile);
        map.put("verifyCode", verifyCode);
        map.put("sex", sex);
        map.put("pwd", pwd);

        return ApiManager.getInstance().getApiService()
                .registerByMobile(map)
                .compose(c_2.<ResultData>normalSchedulers());
    }

    /**
     * 修改密码
     *
     * @param oldPwd 旧密码
     * @param newPwd 新密码
     * @return
     */
    public static Observable<ResultData> updatePassword(String token, String oldPwd, String newPwd) {
        // The token comes from the caller, not from k.getInstance(), and the new password goes
        // under newPwd; login uses pwd and updatePasswordByMobile uses password.
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("oldPwd", oldPwd);
        map.put("newPwd", newPwd);

        return ApiManager.getInstance().getApiService()
                .updatePassword(map)
                .compose(c_2.<ResultData>normalSchedulers());
    }

    /**
     * 获取验证码
     *
     * @param mobile 手机号
     * @return
     */
    public static Observable<ResultData> getVerificationCode(String mobile) {
        // Only the mobile is sent; checkVerificationCode sends the same mobile key together with
        // verifyCode.
        Map<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        return ApiManager.getInstance().getApiService()
                .getVerificationCode(map)
                .compose(c_2.<ResultData>normalSchedulers());
    }

    /**
     * 忘记密码
     * 1.邮箱方式找回
     *
     * @param email 邮箱
     * @return
     */
    public static Observable<Object> updatePasswordByEmail(String email) {
        // ApiResultFunc is inferred with Object here, so the subscriber receives the payload only
        // as an Object, and onNext mainly marks that the call succeeded.
        Map<String, String> map = new HashMap<>();
        map.put("email", email);

        return ApiManager.getInstance().getApiService()
                .updatePasswordByEmail(map)
                .map(new ApiResultFunc<>())
                .compose(c_2.<Object>normalSchedulers());
    }

    /**
     * 忘记密码
     * 2.手机方式找回
     *
     * @param mobile     手机号码
     * @param verifyCode 验证码
     * @param password   新密码
     * @return
     */
    public static Observable<Object> updatePasswordByMobile(String mobile, String verifyCode, String password) {
        // The new password is sent under the key password, not pwd or newPwd as in the other
        // password methods.
        Map<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("verifyCode", verifyCode);
        map.put("password", password);

        return ApiManager.getInstance().getApiService()
                .updatePasswordByMobile(map)
                .map(new ApiResultFunc<>())
                .compose(c_2.<Object>normalSchedulers());
    }

    /**
     * 获取会议列表
     *
     * @return
     */
    public static Observable<ScheduleListData> getEventList(String token, String id, @Nullable String beginTime, @Nullable String endTime, String page, String count, @Nullable String sinceEventId) {
        // The three @Nullable arguments are put without checks, so a null gives a null-valued
        // entry instead of a missing key. page and count arrive as strings already formatted by
        // the caller.
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("id", id);
        map.put("beginTime", beginTime);
        map.put("endTime", endTime);
        map.put("page", page);
        map.put("count", count);
        map.put("sinceEventId", sinceEventId);

        return ApiManager.getInstance().getApiService()
                .getEventList(map)
                .map(new ApiResultFunc<>())
                .compose(c_2.<ScheduleListData>normalSchedulers());
    }

    /**
     * 创建会议
     *
     * @param subject
     * @param secret
     * @param startTime
     * @param duration
     * @param memberIds
     * @param email
     * @param phone
     * @param files
     * @param groupId
     * @return
     */
    public static Observable<Conference> createConference(String subject, String secret, long startTime, long duration, JSONArray memberIds, JSONArray email, JSONArray phone, JSONArray files, long groupId) {
        // The token is read from k.getInstance().token instead of being passed in.
        HashMap<String, String> map = new HashMap<>();
        map.put("token", k.getInstance().token);
        map.put("subject", subject);
        // TextUtils.isEmpty is true for both null and "", so either one leaves the password key
        // out.
        if (!TextUtils.isEmpty(secret)) {
            map.put("password", secret);
        }
        // Times are sent as decimal strings with no unit conversion; a duration of 3600 becomes
        // "3600" under howLong.
        map.put("startTime", String.valueOf(startTime));
        map.put("howLong", String.valueOf(duration));
        // The JSONArray arguments are checked only for null, so an empty array is still sent as
        // "[]"; createSchedule also drops arrays whose length is 0.
        if (memberIds != null) {
            map.put("members", memberIds.toString());
        }
        if (email != null) {
            map.put("mailMembers", email.toString());
        }
        if (phone != null) {
            map.put("mobileMembers", phone.toString());
        }
        if (files != null) {
            map.put("attachments", files.toString());
        }
        // Only a positive groupId is sent: 0 or a negative value omits the key, and 42 is sent as
        // "42".
        if (groupId > 0) {
            map.put("groupId", String.valueOf(groupId));
        }

        // Ends after ApiResultFunc without the c_2.normalSchedulers step that most methods here
        // add, so the subscriber gets the Observable without that composition.
        return ApiManager.getInstance().getApiService()
                .createConference(map)
                .map(new ApiResultFunc<Conference>());
    }

    /**
     * 删除会议室的会议
     *
     * @param conferenceId
     * @param token
     * @return
     */
    public static Observable<Object> cancelConference(String conferenceId, String token) {
        // Both keys are put unconditionally; the payload is exposed as Object, so the subscriber
        // only learns whether the call succeeded.
        HashMap<String, String> map = new HashMap<>();
        map.put("conferenceId", conferenceId);
        map.put("token", token);

        return ApiManager.getInstance().getApiService()
                .cancelConference(map)
                .map(new ApiResultFunc<>())
                .compose(c_2.<Object>normalSchedulers());
    }

    /**
     * 更新会议室会议
     *
     * @param conferenceId
     * @param subject
     * @param password
     * @param members
     * @return
     */
    public static Observable<ConferenceUpdateData> updateConference(String conferenceId, String subject, String password, String members, String startTime, String howlong, String mailMembers, String mobileMembers) {
        // No token is put here. Only conferenceId is required, and each other field is sent only
        // when non-empty, so null or "" leaves that field out of the update and cannot set it to
        // empty. The member fields are strings the caller has already serialized, not JSONArrays
        // as in createConference.
        HashMap<String, String> map = new HashMap<>();
        map.put("conferenceId", conferenceId);
        if (!TextUtils.isEmpty(subject)) {
            map.put("subject", subject);
        }
        if (!TextUtils.isEmpty(password)) {
            map.put("password", password);
        }
        if (!TextUtils.isEmpty(members)) {
            map.put("members", members);
        }
        if (!TextUtils.isEmpty(startTime)) {
            map.put("startTime", startTime);
        }
        if (!TextUtils.isEmpty(howlong)) {
            // The duration key is spelled howlong, as written here; createConference sends
            // howLong.
            map.put("howlong", howlong);
        }

        if (!TextUtils.isEmpty(mailMembers)) {
            map.put("mailMembers", mailMembers);
        }
        if (!TextUtils.isEmpty(mobileMembers)) {
            map.put("mobileMembers", mobileMembers);
        }

        return ApiManager.getInstance().getApiService()
                .updateConference(map)
                .map(new ApiResultFunc<ConferenceUpdateData>())
                .compose(c_2.<ConferenceUpdateData>normalSchedulers());
    }

    /**
     * 关闭会议
     *
     * @param conferenceId
     * @param token
     * @return
     */
    public static Observable<Object> closeConference(String conferenceId, String token) {
        // Uses the same two keys as cancelConference; only the service call differs.
        Map<String, String> map = new HashMap<>();
        map.put("conferenceId", conferenceId);
        map.put("token", token);

        return ApiManager.getInstance().getApiService()
                .closeConference(map)
                .map(new ApiResultFunc<>())
                .compose(c_2.<Object>normalSchedulers());
    }

    /**
     * 会议室会议记录
     *
     * @param conferenceId
     * @param type
     * @return
     */
    public static Observable<ConferenceListData> getConferenceScheduleList(String conferenceId, String type) {
        Map<String, String> map = new HashMap<>();
        // The conference id goes under the general key id, and type is passed through as a string.
        map.put("id", conferenceId);
        map.put("type", type);
        return ApiManager.getInstance().getApiService()
                .getConferenceScheduleList(map)
                .map(new ApiResultFunc<ConferenceListData>())
                .compose(c_2.<ConferenceListData>normalSchedulers());
    }

    /**
     * 邮箱验证
     *
     * @param token
     * @param userId
     * @param email
     * @return
     */
    public static Observable<ResultData> verifyEmail(String token, String userId, String email) {
        // The user id goes under id. The untyped ResultData envelope is returned without
        // ApiResultFunc, while verifyMobile returns the typed ResultData<UserData>.
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("id", userId);
        map.put("email", email);
        return ApiManager.getInstance().getApiService()
                .verifyEmail(map)
                .compose(c_2.<ResultData>normalSchedulers());
    }

    /**
     * 手机验证
     *
     * @param token
     * @param userId
     * @param mobile
     * @param verifyCode
     * @return
     */
    public static Observable<ResultData<UserData>> verifyMobile(String token, String userId, String mobile, String verifyCode) {
        // Returns the envelope typed as ResultData<UserData> instead of unwrapping it, so the
        // caller handles the envelope itself.
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("id", userId);
        map.put("mobile", mobile);
        map.put("verifyCode", verifyCode);
        return ApiManager.getInstance().getApiService()
                .verifyMobile(map)
                .compose(c_2.<ResultData<UserData>>normalSchedulers());
    }

    /**
     * 更新个人信息
     *
     * @param name
     * @param sex
     * @param mobile
     * @param email
     * @return
     */
    public static Observable<UserData> updateUserInfo(String userId, String name, String sex, String mobile, String email, String business, String industry, String birthday) {
        // id is always put. name, sex, business, industry and birthday are dropped when null or
        // empty, so the update leaves them out.
        Map<String, String> map = new HashMap<>();
        map.put("id", userId);
        if (!TextUtils.isEmpty(name)) {
            map.put("name", name);
        }
        if (!TextUtils.isEmpty(sex)) {
            map.put("sex", sex);
        }
        // mobile and email are checked only for null, so "" is still sent; they are the only
        // optional fields here where an empty string reaches the service.
        if (mobile != null) {
            map.put("mobile", mobile);
        }
        if (email != null) {
            map.put("email", email);
        }
        if (!TextUtils.isEmpty(business)) {
            map.put("business", business);
        }
        if (!TextUtils.isEmpty(industry)) {
            map.put("industry", industry);
        }
        if (!TextUtils.isEmpty(birthday)) {
            map.put("birthday", birthday);
        }
        return ApiManager.getInstance().getApiService()
                .updateUserInfo(map)
                .map(new ApiResultFunc<UserData>())
                .compose(c_2.<UserData>normalSchedulers());
    }

    /**
     * 更新个人头像
     *
     * @param userId
     * @param token
     * @param uri
     * @return
     */
    public static Observable<UserData> uploadUserFace(String userId, String token, String uri) {
        // The map holds only id and token; the image travels as a separate multipart part.
        Map<String, String> map = new HashMap<>();
        map.put("id", userId);
        map.put("token", token);

        // uri is used as a plain filesystem path, and constructing a File does not check that the
        // path exists.
        File file = new File(uri);
        // OkHttp reads the file when the request body is written, so a missing or unreadable path
        // shows up as an error from the request, not from this method.
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"),file);
        // The part uses the form field name file and takes its filename from the last path
        // segment, so a path ending in face.jpg is sent as face.jpg.
        MultipartBody.Part requestFile = MultipartBody.Part.createFormData("file",file.getName(),requestBody);
        return ApiManager.getInstance().getApiService()
                .uploadUserFace(map,requestFile)
                .map(new ApiResultFunc<UserData>())
                .compose(c_2.<UserData>normalSchedulers());
    }

    /**
     * 获取用户信息
     *
     * @param userId
     * @param cube
     * @param email
     * @param mobile
     * @return
     */
    public static Observable<UserData> getUserDetail(String userId, String cube, String email, String mobile) {
        // The user may be looked up by any mix of id, cube, email and mobile; each key is sent
        // only when non-empty, and if all four are empty the map is sent empty.
        Map<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(userId)) {
            map.put("id", userId);
        }
        if (!TextUtils.isEmpty(cube)) {
            map.put("cube", cube);
        }
        if (!TextUtils.isEmpty(email)) {
            map.put("email", email);
        }
        if (!TextUtils.isEmpty(mobile)) {
            map.put("mobile", mobile);
        }

        return ApiManager.getInstance().getApiService()
                .getUserDetail(map)
                .map(new ApiResultFunc<UserData>())
                .compose(c_2.<UserData>normalSchedulers());
    }

    /**
     * 创建群组
     *
     * @param jsonArray
     * @return
     */
    public static Observable<Group> createGroup(JSONArray jsonArray, String name) {
        // jsonArray must not be null, because toString is called on it; an array holding 1 and 2
        // is sent as the text [1,2].
        Map<String, String> map = new HashMap<>();
        map.put("members", jsonArray.toString());
        map.put("name", name);

        return ApiManager.getInstance().getApiService()
                .createGroup(map)
                .map(new ApiResultFunc<>())
                .compose(c_2.<Group>normalSchedulers());
    }

    /**
     * 获取新的朋友
     *
     * @return
     */
    public static Observable<NewFriendsData> getNewFriendsList() {
        // Sends no parameters; the response is unwrapped to NewFriendsData.
        return ApiManager.getInstance().getApiService()
                .getNewFriendsList()
                .map(new ApiResultFunc<NewFriendsData>())
                .compose(c_2.<NewFriendsData>normalSchedulers());
    }

    /**
     * 获取群组列表
     *
     * @return
     */
    public static Observable<GroupListData> getGroupList() {
        // Sends no parameters; the response is unwrapped to GroupListData.
        return ApiManager.getInstance().getApiService()
                .getGroupList()
                .map(new ApiResultFunc<GroupListData>())
                .compose(c_2.<GroupListData>normalSchedulers());
    }

    /**
     * 获取联系人列表
     *
     * @return
     */
    public static Observable<ContactsListData> getContactsList() {
        // Sends no parameters; the response is unwrapped to ContactsListData.
        return ApiManager.getInstance().getApiService()
                .getContactsList()
                .map(new ApiResultFunc<ContactsListData>())
                .compose(c_2.<ContactsListData>normalSchedulers());
    }

    /**
     * 获取指定群组的详细信息
     *
     * @param groupId
     * @param cube
     * @return
     */
    public static Observable<Group> getGroupDetail(String groupId, String cube) {
        // Either id or cube may identify the group; each is sent only when non-empty.
        Map<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(groupId)) {
            map.put("id", groupId);
        }
        if (!TextUtils.isEmpty(cube)) {
            map.put("cube", cube);
        }
        return ApiManager.getInstance().getApiService()
                .getGroupDetail(map)
                .map(new ApiResultFunc<Group>())
                .compose(c_2.<Group>normalSchedulers());
    }

    /**
     * 修改群组名称
     *
     * @param groupId
     * @param name
     * @return
     */
    public static Observable<Group> updateGroupName(String groupId, String name) {
        // Both values are put unconditionally, with no emptiness check on the new name.
        Map<String, String> map = new HashMap<>();
        map.put("id", groupId);
        map.put("name", name);

        return ApiManager.getInstance().getApiService()
                .updateGroupName(map)
                .map(new ApiResultFunc<Group>())
                .compose(c_2.<Group>normalSchedulers());
    }

    /**
     * 更新群组公告
     *
     * @param groupId
     * @param announcementId
     * @param content
     * @return
     */
    public static Observable<GroupNoticeData> updateGroupNotices(String groupId, String announcementId, String content) {
        // The announcement id is sent under the key noticeId, next to the group id under id.
        Map<String, String> map = new HashMap<>();
        map.put("id", groupId);
        map.put("noticeId", announcementId);
        map.put("content", content);

        return ApiManager.getInstance().getApiService()
                .updateGroupNotices(map)
                .map(new ApiResultFunc<GroupNoticeData>())
                .compose(c_2.<GroupNoticeData>normalSchedulers());
    }

    /**
     * 添加好友申请(发送)
     *
     * @param userId
     * @param addition
     * @return
     */
    public static Observable<Object> applyContacts(String userId, String addition) {
        // The target user id goes under id, and the addition text is forwarded as given, even if
        // null.
        Map<String, String> map = new HashMap<>();
        map.put("id", userId);
        map.put("addition", addition);

        return ApiManager.getInstance().getApiService()
                .applyContacts(map)
                .map(new ApiResultFunc<>())
                .compose(c_2.<Object>normalSchedulers());
    }

    /**
     * 修改我在群内的昵称
     *
     * @param groupId 群组id
     * @param myAlias 我在群内的昵称
     * @return
     */
    public static Observable<Group> updateGroupMyName(String groupId, String myAlias) {
        // The alias goes under myAlias and applies to the group named by id.
        Map<String, String> map = new HashMap<>();
        map.put("id", groupId);
        map.put("myAlias", myAlias);

        return ApiManager.getInstance().getApiService()
                .updateGroupMyName(map)
                .map(new ApiResultFunc<Group>())
                .compose(c_2.<Group>normalSchedulers());
    }

    /**
     * 处理添加的好友
     *
     * @param index
     * @param action
     * @return
     */
    public static Observable<Object> dealApply(String index, String action) {
        // index and action are forwarded as strings without validation.
        Map<String, String> map = new HashMap<>();
        map.put("index", index);
        map.put("action", action);

        return ApiManager.getInstance().getApiService()
                .dealApply(map)
                .map(new ApiResultFunc<>())
                .compose(c_2.<Object>normalSchedulers());
    }

    /**
     * 删除联系人(多个)
     *
     * @param jsonArray
     * @return
     */
    public static Observable<DelMeFriendData> deleteContacts(JSONArray jsonArray) {
        // Deletes several contacts in one request; jsonArray must not be null and is sent under
        // ids as JSON text.
        HashMap<String, String> map = new HashMap<>();
        map.put("ids", jsonArray.toString());

        return ApiManager.getInstance().getApiService()
                .deleteContacts(map)
                .map(new ApiResultFunc<DelMeFriendData>())
                .compose(c_2.<DelMeFriendData>normalSchedulers());
    }

    /**
     * 删除会议
     *
     * @param eventId 会议id
     * @param token   用户token
     * @return
     */
    public static Observable<DelEventData> delConferenceEvent(String token, String eventId) {
        // The token comes first in the parameter list, and the single event id is sent under the
        // plural key events.
        HashMap<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("events", eventId);

        return ApiManager.getInstance().getApiService()
                .delConferenceEvent(map)
                .map(new ApiResultFunc<DelEventData>())
                .compose(c_2.<DelEventData>normalSchedulers());
    }

    /**
     * 添加群成员
     *
     * @param groupId
     * @param jsonArray
     * @return
     */
    public static Observable<GroupAddMemberData> addGroupMembers(long groupId, JSONArray jsonArray) {
        // The numeric groupId is turned into a string with String.valueOf; jsonArray must not be
        // null.
        Map<String, String> map = new HashMap<>();
        map.put("id", String.valueOf(groupId));
        map.put("addMembers", jsonArray.toString());

        // Like deleteGroupMembers, this returns without the c_2.normalSchedulers step.
        return ApiManager.getInstance().getApiService()
                .addGroupMembers(map)
                .map(new ApiResultFunc<GroupAddMemberData>());
    }

    /**
     * 删除群成员
     *
     * @param groupId
     * @param jsonArray
     * @return
     */
    public static Observable<GroupDeleteMemberData> deleteGroupMembers(long groupId, JSONArray jsonArray) {
        // Members to remove go under remMembers, matching addMembers in addGroupMembers.
        Map<String, String> map = new HashMap<>();
        map.put("id", String.valueOf(groupId));
        map.put("remMembers", jsonArray.toString());

        return ApiManager.getInstance().getApiService()
                .deleteGroupMembers(map)
                .map(new ApiResultFunc<GroupDeleteMemberData>());
    }

    /**
     * 删除群组
     *
     * @param groupId
     * @return
     */
    public static Observable<GroupDeleteData> deleteGroup(String groupId) {
        // Only the group id is sent; the payload is unwrapped to GroupDeleteData.
        Map<String, String> map = new HashMap<>();
        map.put("id", groupId);

        return ApiManager.getInstance().getApiService()
                .deleteGroup(map)
                .map(new ApiResultFunc<>())
                .compose(c_2.<GroupDeleteData>normalSchedulers());
    }

    /**
     * 检测账号或邮箱或手机号是否存在
     *
     * @param key
     * @return
     */
    public static Observable<ResultData<UserData>> checkAccountExisted(String key) {
        // One key value is checked against account, email or mobile; the typed
        // ResultData<UserData> envelope is returned without unwrapping.
        Map<String, String> map = new HashMap<>();
        map.put("key", key);

        return ApiManager.getInstance().getApiService()
                .checkAccountExisted(map)
                .compose(c_2.<ResultData<UserData>>normalSchedulers());
    }

    /**
     * 检测邮箱是否有效
     *
     * @param email
     * @return
     */
    public static Observable<ResultData> checkEmailExisted(String email) {
        // Sends only the email and returns the untyped envelope.
        Map<String, String> map = new HashMap<>();
        map.put("email", email);

        return ApiManager.getInstance().getApiService()
                .checkEmailExisted(map)
                .compose(c_2.<ResultData>normalSchedulers());
    }

    /**
     * 手机号与验证码是否匹配
     *
     * @param mobile
     * @param verifyCode
     * @return
     */
    public static Observable<ResultData> checkVerificationCode(String mobile, String verifyCode) {
        // Sends the mobile and code together; the caller reads the untyped envelope to find out
        // whether they match.
        Map<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("verifyCode", verifyCode);

        return ApiManager.getInstance().getApiService()
                .checkVerificationCode(map)
                .compose(c_2.<ResultData>normalSchedulers());
    }

    /**
     * 检索朋友
     *
     * @param key
     * @return
     */
    public static Observable<UserListData> searchUser(String key) {
        // The search text goes under key, the same key name checkAccountExisted uses.
        Map<String, String> map = new HashMap<>();
        map.put("key", key);

        return ApiManager.getInstance().getApiService()
                .searchUser(map)
                .map(new ApiResultFunc<UserListData>())
                .compose(c_2.<UserListData>normalSchedulers());
    }

    /**
     * 扫码登录
     *
     * @param id      用户id
     * @param token   登录token
     * @param qrKey   二维码key
     * @param isLogin 是否登录
     * @return
     */
    public static Observable<ResultData> scanLogin(String id, String token, String qrKey, String isLogin) {
        // isLogin is a string supplied by the caller, not a boolean, and the envelope is returned
        // without unwrapping.
        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        map.put("token", token);
        map.put("qrKey", qrKey);
        map.put("isLogin", isLogin);

        return ApiManager.getInstance().getApiService()
                .scanLogin(map)
                .compose(c_2.<ResultData>normalSchedulers());
    }

    /**
     * 获取用户信息
     *
     * @param ids
     * @return
     */
    public static Observable<UserListData> getUserList(JSONArray ids) {
        // ids must not be null; they are sent as one JSON text value under ids.
        Map<String, String> map = new HashMap<>();
        map.put("ids", ids.toString());

        return ApiManager.getInstance().getApiService()
                .getUserList(map)
                .map(new ApiResultFunc<UserListData>())
                .compose(c_2.<UserListData>normalSchedulers());
    }

    /**
     * 提交反馈
     *
     * @param email   用户邮箱
     * @param content 反馈内容
     * @return
     */
    public static Observable<ResultData> submitFeedback(String email, String content) {
        Map<String, String> map = new HashMap<>();
        // The token is read from k.getInstance() instead of being passed in.
        map.put("token", k.getInstance().token);
        map.put("email", email);
        map.put("content", content);

        // Neither ApiResultFunc nor c_2.normalSchedulers is applied, so the service Observable is
        // returned exactly as the service gives it.
        return ApiManager.getInstance().getApiService()
                .submitFeedback(map);
    }

    /**
     * 提交投诉
     *
     * @param tenantId 租户id
     * @param groupId  群聊id
     * @param causes   投诉原因列举
     * @param addtion  附加信息
     * @return
     */
    public static Observable<ResultData> submitComplaint(long tenantId, long groupId, JSONArray causes, String addtion) {
        Map<String, String> map = new HashMap<>();
        // tenantId and groupId are sent only when positive, so 0 leaves out that key; causes must
        // not be null. The extra-information key is spelled addtion, as written.
        map.put("token", k.getInstance().token);
        if (tenantId > 0) {
            map.put("tenantId", String.valueOf(tenantId));
        }
        if (groupId > 0) {
            map.put("groupId", String.valueOf(groupId));
        }
        map.put("causes", causes.toString());
        map.put("addtion", addtion);

        // Like submitFeedback, this returns the service Observable with no mapping or composition.
        return ApiManager.getInstance().getApiService()
                .submitComplaint(map);
    }

    /**
     * 获取收集箱列表
     *
     * @param token
     * @param updateTime
     * @param startTime
     * @param nextScheduleId
     * @return
     */
    public static Observable<ScheduleListData> getCollectionBoxList(String token, long updateTime, long startTime, long endTime, int status, long nextScheduleId) {
        // updateTime, status and nextScheduleId are always sent, even when 0. startTime and
        // endTime are sent only when positive, so startTime 0 with endTime 500 sends only endTime.
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("updateTime", String.valueOf(updateTime));
        if (startTime > 0) {
            map.put("startTime", String.valueOf(startTime));
        }
        if (endTime > 0) {
            map.put("endTime", String.valueOf(endTime));
        }
        map.put("status", String.valueOf(status));
        map.put("nextScheduleId", String.valueOf(nextScheduleId));
        return ApiManager.getInstance().getApiService()
                .getCollectionBoxList(map)
                .map(new ApiResultFunc<ScheduleListData>())
                .compose(c_2.<ScheduleListData>normalSchedulers());
    }

    /**
     * 创建日程
     *
     * @param token
     * @param type
     * @param subject
     * @param startTime
     * @param endTime
     * @return
     */
    public static Observable<Schedule> createSchedule(String token, int type, String subject, long startTime, long endTime, String before, String repeat, JSONArray member, JSONArray mailMember, JSONArray mobile) {
        // The reminder value from before is sent under remind. The member arrays are sent only
        // when non-null and non-empty, so an empty JSONArray leaves its key out instead of sending
        // "[]".
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("type", String.valueOf(type));
        map.put("subject", subject);
        map.put("startTime", String.valueOf(startTime));
        map.put("endTime", String.valueOf(endTime));
        map.put("remind", before);
        map.put("repeat", repeat);
        if (member != null && member.length() > 0) {
            map.put("members", member.toString());
        }
        if (mailMember != null && mailMember.length() > 0) {
            map.put("mailMembers", mailMember.toString());
        }
        if (mobile != null && mobile.length() > 0) {
            map.put("mobileMembers", mobile.toString());
        }
        // 日志中不输出token
        Map<String, String> logMap = new HashMap<>(map);
        // Because logMap is a copy of map, removing the token here changes only the logged map;
        // the request map still carries the token.
        logMap.remove("token");
        // Runs before the request is built and logs every key except token.
        i.a("创建日程的参数：" + logMap.toString());
        return ApiManager.getInstance().getApiService()
                .createSchedule(map)
                .map(new ApiResultFunc<Schedule>())
                .compose(c_2.<Schedule>normalSchedulers());
    }

    /**
     * 更新日程
     *
     * @param token
     * @param scheduleId
     * @param subject
     * @param startTime
     * @param endTime
     * @return
     */
    public static Observable<Schedule> updateSchedule(String token, long scheduleId, String subject, long startTime, long endTime, String before, String repeat, JSONArray member, JSONArray mailMember, JSONArray mobile) {
        // All three arrays must be non-null, because toString is called on each, and they are
        // always sent, so an empty array goes as "[]". In createSchedule an empty array leaves its
        // key out.
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("scheduleId", String.valueOf(scheduleId));
        map.put("subject", subject);
        map.put("startTime", String.valueOf(startTime));
        map.put("endTime", String.valueOf(endTime));
        map.put("remind", before);
        map.put("repeat", repeat);
        map.put("members", member.toString());
        map.put("mailMembers", mailMember.toString());
        map.put("mobileMembers", mobile.toString());
        return ApiManager.getInstance().getApiService()
                .updateSchedule(map)
                .map(new ApiResultFunc<Schedule>())
                .compose(c_2.<Schedule>normalSchedulers());
    }

    /**
     * 删除日程
     *
     * @return
     */
    public static Observable<ScheduleDeleteData> deleteSchedule(JSONArray scheduleIds) {
        // The token comes from k.getInstance(); scheduleIds must not be null. There is no
        // c_2.normalSchedulers step.
        Map<String, String> map = new HashMap<>();
        map.put("token", k.getInstance().token);
        map.put("scheduleIds", scheduleIds.toString());

        return ApiManager.getInstance().getApiService()
                .deleteSchedule(map)
                .map(new ApiResultFunc<ScheduleDeleteData>());
    }

    /**
     * 日程搜索
     *
     * @param token
     * @param key
     * @param nextScheduleId
     * @return
     */
    public static Observable<ScheduleListData> searchCollectionBox(String token, String key, long nextScheduleId) {
        // nextScheduleId is always sent, so 0 is sent as "0".
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("key", key);
        map.put("nextScheduleId", String.valueOf(nextScheduleId));
        return ApiManager.getInstance().getApiService()
                .searchCollectionBox(map)
                .map(new ApiResultFunc<ScheduleListData>())
                .compose(c_2.<ScheduleListData>normalSchedulers());
    }

    /**
     * 提交会议反馈
     *
     * @param token
     * @param id
     * @param conferenceId
     * @param feedback
     * @return
     */
    public static Observable<ConferenceFeedBackData> sendConferenceFeedback(String token, String id, String conferenceId, String feedback) {
        // All four values are forwarded unconditionally, and the response is unwrapped to
        // ConferenceFeedBackData.
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("id", id);
        map.put("conferenceId", conferenceId);
        map.put("feedback", feedback);

        return ApiManager.getInstance().getApiService()
                .sendConferenceFeedback(map)
                .map(new ApiResultFunc<ConferenceFeedBackData>())
                .compose(c_2.<ConferenceFeedBackData>normalSchedulers());
    }

    /**
     * 微信登录
     *
     * @param openId
     * @param accessToken
     * @return
     */
    public static Observable<ThirdLoginResultData> loginByWeixin(String openId, String accessToken) {
        // Unlike the QQ and Weibo logins, no plat or clientId key is added. Concatenating e.e()
        // with "" turns its result into a String.
        Map<String, String> map = new HashMap<>();
        map.put("accessToken", accessToken);
        map.put("openId", openId);
        map.put("vendor", e.a());
        map.put("version", e.e() + "");

        return ApiManager.getInstance().getApiService()
                .loginByWeiXin(map)
                .map(new ApiResultFunc<>())
                .compose(c_2.<ThirdLoginResultData>normalSchedulers());
    }

    /**
     * QQ登录
     *
     * @param openId
     * @param accessToken
     * @return
     */
    public static Observable<ThirdLoginResultData> loginByQq(String openId, String accessToken) {
        Map<String, String> map = new HashMap<>();
        map.put("accessToken", accessToken);
        map.put("openId", openId);
        map.put("plat", "Android");
        map.put("vendor", e.a());
        map.put("version", "" + e.e());
        // Each null in the chain becomes "": if k.getInstance() or its lastClientId is null the
        // key holds an empty string, otherwise it holds lastClientId.
        map.put("clientId", k.getInstance() == null ? "" : k.getInstance().lastClientId == null ? "" : k.getInstance().lastClientId);

        return ApiManager.getInstance().getApiService()
                .loginByQq(map)
                .map(new ApiResultFunc<>())
                .compose(c_2.<ThirdLoginResultData>normalSchedulers());
    }

    /**
     * 微博登录
     *
     * @param uid
     * @param accessToken
     * @return
     */
    public static Observable<ThirdLoginResultData> loginByWeiBo(String uid, String accessToken) {
        Map<String, String> map = new HashMap<>();
        map.put("accessToken", accessToken);
        // The account is identified by uid here rather than openId, and no clientId is sent.
        map.put("uid", uid);
        map.put("plat", "Android");
        map.put("vendor", e.a());
        map.put("version", "" + e.e());

        return ApiManager.getInstance().getApiService()
                .loginByWeiBo(map)
                .map(new ApiResultFunc<>())
                .compose(c_2.<ThirdLoginResultData>normalSchedulers());
    }

    /**
     * 日程结束
     *
     * @param scheduleId
     * @return
     */
    public static Observable<ScheduleStatusData> closureSchedule(long scheduleId) {
        // Builds the same map as openSchedule; only the service call differs, and neither adds
        // c_2.normalSchedulers.
        Map<String, String> map = new HashMap<>();
        map.put("token", k.getInstance().token);
        map.put("scheduleId", String.valueOf(scheduleId));
        return ApiManager.getInstance().getApiService()
                .closureSchedule(map)
                .map(new ApiResultFunc<ScheduleStatusData>());
    }

    /**
     * 开启日程
     *
     * @param scheduleId
     * @return
     */
    public static Observable<ScheduleStatusData> openSchedule(long scheduleId) {
        // Builds the same token and scheduleId map as closureSchedule.
        Map<String, String> map = new HashMap<>();
        map.put("token", k.getInstance().token);
        map.put("scheduleId", String.valueOf(scheduleId));
        return ApiManager.getInstance().getApiService()
                .openSchedule(map)
                .map(new ApiResultFunc<ScheduleStatusData>());
    }

    /**
     * 获取日程列表
     *
     * @param updateTime
     * @param startTime
     * @param nextScheduleId
     * @return
     */
    public static Observable<ScheduleListData> getScheduleList(long updateTime, long startTime, long endTime, long nextScheduleId) {
        // Uses the same getCollectionBoxList service call as getCollectionBoxList, but sends no
        // status key and reads the token from k.getInstance(). startTime and endTime are dropped
        // when not positive.
        Map<String, String> map = new HashMap<>();
        map.put("token", k.getInstance().token);
        map.put("updateTime", String.valueOf(updateTime));
        if (startTime > 0) {
            map.put("startTime", String.valueOf(startTime));
        }
        if (endTime > 0) {
            map.put("endTime", String.valueOf(endTime));
        }
        map.put("nextScheduleId", String.valueOf(nextScheduleId));
        return ApiManager.getInstance().getApiService()
                .getCollectionBoxList(map)
                .map(new ApiResultFunc<ScheduleListData>());
    }

    /**
     * 获取日程邀请列表
     *
     * @param startTime
     * @param endTime
     * @param nextScheduleId
     * @return
     */
    public static Observable<ScheduleListData> getScheduleInvitationList(long startTime, long endTime, long nextScheduleId) {
        // startTime and endTime are always sent, even when 0; getScheduleList leaves them out in
        // that case.
        Map<String, String> map = new HashMap<>();
        map.put("token", k.getInstance().token);
        map.put("startTime", String.valueOf(startTime));
        map.put("endTime", String.valueOf(endTime));
        map.put("nextScheduleId", String.valueOf(nextScheduleId));
        return ApiManager.getInstance().getApiService()
                .getInvitationList(map)
                .map(new ApiResultFunc<ScheduleListData>());
    }

    /**
     * 快速加入会议
     *
     * @param conferenceId
     * @param conferencePwd
     * @param userId
     * @param userName
     * @return
     */
    public static Observable<QuickConferenceData> quickJoinConference(String conferenceId, String conferencePwd, String userId, String userName) {
        // No token is sent. The conference number goes under conNo, and the password key is left
        // out when it is null or empty.
        Map<String, String> map = new HashMap<>();
        map.put("conNo", conferenceId);

        if (!TextUtils.isEmpty(conferencePwd)) {
            map.put("conPassword", conferencePwd);
        }
        map.put("displayName", userId);
        map.put("userName", userName);

        return ApiManager.getInstance().getApiService()
                .quickJoinConference(map)
                .map(new ApiResultFunc<QuickConferenceData>())
                .compose(c_2.<QuickConferenceData>normalSchedulers());
    }

    /**
     * 处理日程邀请
     *
     * @param scheduleId
     * @param operation
     * @return
     */
    public static Observable<OperateInvitationData> updateScheduleInvitationStatus(long scheduleId, int operation) {
        // The numeric operation is sent as its decimal string, and the service call is named
        // operateInvitation.
        Map<String, String> map = new HashMap<>();
        map.put("token", k.getInstance().token);
        map.put("scheduleId", String.valueOf(scheduleId));
        map.put("operation", String.valueOf(operation));
        return ApiManager.getInstance().getApiService()
                .operateInvitation(map)
                .map(new ApiResultFunc<OperateInvitationData>());
    }

    /**
     * 日程详情
     *
     * @param scheduleIds
     * @return
     */
    public static Observable<List<Schedule>> getScheduleDetail(JSONArray scheduleIds) {
        Map<String, String> map = new HashMap<>();
        map.put("token", k.getInstance().token);
        map.put("scheduleIds", scheduleIds.toString());
        return ApiManager.getInstance().getApiService()
                .scheduleDetail(map)
                .map(new ApiResultFunc<ScheduleDetailData>())
                .map(new Func1<ScheduleDetailData, List<Schedule>>() {//过滤数据
                    @Override
                    public List<Schedule> call(ScheduleDetailData scheduleDetailData) {
                        // Keeps only the schedules list from the unwrapped payload, so subscribers
                        // receive List<Schedule>; if that field is null, null is what they get.
                        return scheduleDetailData.schedules;
                    }
                }).compose(c_2.<List<Schedule>>normalSchedulers());
    }

    /**
     * 获取会议列表
     *
     * @param ids
     * @param cubes
     * @return
     */
    public static Observable<ConferenceBatchData> getConferenceList(JSONArray ids, JSONArray cubes) {
        // ids and cubes are each optional: null leaves out that key, while an empty array is sent
        // as "[]". If both are null the map is sent empty.
        HashMap<String, String> map = new HashMap<>();
        if (ids != null) {
            map.put("ids", ids.toString());
        }
        if (cubes != null) {
            map.put("cubes", cubes.toString());
        }
        return ApiManager.getInstance().getApiService()
                .getConferenceList(map)
                .map(new ApiResultFunc<ConferenceBatchData>())
                .compose(c_2.<ConferenceBatchData>normalSchedulers());
    }
}
