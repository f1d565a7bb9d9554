/*
 * Declares the server endpoints as a Retrofit interface, and Retrofit generates the
 * implementation. Every method is a POST that returns an rx Observable of a ResultData envelope,
 * whose state ApiResultFunc can check before the payload is used. Methods with parameters take a
 * Map that Retrofit sends as form fields, except uploadUserFace, which sends its map as URL query
 * parameters along with one multipart file part. Parameterless methods omit @FormUrlEncoded
 * because Retrofit rejects form-encoded methods that have no fields. updateGroupName and
 * updateGroupMyName post to the same path and differ only in the map the caller fills.
 */
package com.garsavan.app.api;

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

import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * 接口
 */
public interface ApiService {

    //获取验证码
    @FormUrlEncoded
    @POST("/auth/sms/send")
    Observable<ResultData> getVerificationCode(@FieldMap Map<String, String> params);

    //邮箱注册
    @FormUrlEncoded
    @POST("/auth/signup")
    Observable<ResultData> registerByEmail(@FieldMap Map<String, String> params);

    //移动号码注册
    @FormUrlEncoded
    @POST("/auth/signup/sms")
    Observable<ResultData> registerByMobile(@FieldMap Map<String, String> params);

    //邮箱方式修改登录密码
    @FormUrlEncoded
    @POST("/auth/retrievepwd")
    Observable<ResultData<Object>> updatePasswordByEmail(@FieldMap Map<String, String> params);

    //移动号码短信修改密码
    @FormUrlEncoded
    @POST("/auth/pwd/update/sms")
    Observable<ResultData<Object>> updatePasswordByMobile(@FieldMap Map<String, String> params);

    //检测邮箱是否存在
    @FormUrlEncoded
    @POST("/auth/email/check")
    Observable<ResultData> checkEmailExisted(@FieldMap Map<String, String> params);

    //检测账户是否存在
    @FormUrlEncoded
    @POST("/tenant/ls")
    Observable<ResultData<UserData>> checkAccountExisted(@FieldMap Map<String, String> params);

    //检测短信验证码是否有效
    @FormUrlEncoded
    @POST("/auth/sms/check")
    Observable<ResultData> checkVerificationCode(@FieldMap Map<String, String> params);

    //登录
    @FormUrlEncoded
    @POST("/auth/signin")
    Observable<ResultData<UserData>> login(@FieldMap Map<String, String> params);

    //微信登录
    @FormUrlEncoded
    @POST("/auth/weixin")
    Observable<ResultData<ThirdLoginResultData>> loginByWeiXin(@FieldMap Map<String, String> params);

    //QQ登录
    @FormUrlEncoded
    @POST("/auth/qq")
    Observable<ResultData<ThirdLoginResultData>> loginByQq(@FieldMap Map<String, String> params);

    //微博登录
    @FormUrlEncoded
    @POST("/auth/weibo")
    Observable<ResultData<ThirdLoginResultData>> loginByWeiBo(@FieldMap Map<String, String> params);

    /**
     * Posts the map as form fields to /auth/email. The raw ResultData return gives no payload
     * type, so a caller that needs the data must cast it itself.
     */
    @FormUrlEncoded
    @POST("/auth/email")
    Observable<ResultData> verifyEmail(@FieldMap Map<String, String> params);

    /**
     * Unlike verifyEmail, the successful payload here is typed as UserData, so after unwrapping
     * the subscriber gets the user's data directly.
     */
    @FormUrlEncoded
    @POST("/auth/mobile")
    Observable<ResultData<UserData>> verifyMobile(@FieldMap Map<String, String> params);

    //修改密码
    @FormUrlEncoded
    @POST("/auth/updatepwd")
    Observable<ResultData> updatePassword(@FieldMap Map<String, String> params);

    //注销登录
    @POST("/auth/signout")
    Observable<ResultData<User>> signOut();

    //APP扫码登录二维码结果状态
    @FormUrlEncoded
    @POST("/auth/qr/login")
    Observable<ResultData> scanLogin(@FieldMap Map<String, String> params);

    //查询用户列表数据
    @FormUrlEncoded
    @POST("/tenant/list")
    Observable<ResultData<UserListData>> getUserList(@FieldMap Map<String, String> params);

    //查询用户详细信息
    @FormUrlEncoded
    @POST("/tenant")
    Observable<ResultData<UserData>> getUserDetail(@FieldMap Map<String, String> params);

    //更新用户信息
    @FormUrlEncoded
    @POST("/tenant/update")
    Observable<ResultData<UserData>> updateUserInfo(@FieldMap Map<String, String> params);

    //上传用户肖像
    @Multipart
    @POST("/tenant/face/upload")
    Observable<ResultData<UserData>> uploadUserFace(@QueryMap Map<String, String> params, @Part MultipartBody.Part part);

    //搜索用户
    @FormUrlEncoded
    @POST("/tenant/search")
    Observable<ResultData<UserListData>> searchUser(@FieldMap Map<String, String> params);

    //新朋友列表
    @POST("/contacts/apply_history")
    Observable<ResultData<NewFriendsData>> getNewFriendsList();

    //通讯录列表
    @POST("/contacts/info")
    Observable<ResultData<ContactsListData>> getContactsList();

    //删除好友
    @FormUrlEncoded
    @POST("/contacts/rem/batch")
    Observable<ResultData<DelMeFriendData>> deleteContacts(@FieldMap Map<String, String> params);

    //申请成为好友
    @FormUrlEncoded
    @POST("/contacts/apply")
    Observable<ResultData<Object>> applyContacts(@FieldMap Map<String, String> params);

    //处理好友申请
    @FormUrlEncoded
    @POST("/contacts/apply_deal")
    Observable<ResultData<Object>> dealApply(@FieldMap Map<String, String> params);

    //创建群组
    @FormUrlEncoded
    @POST("/group/create")
    Observable<ResultData<Group>> createGroup(@FieldMap Map<String, String> params);

    //删除群组
    @FormUrlEncoded
    @POST("/group/delete")
    Observable<ResultData<GroupDeleteData>> deleteGroup(@FieldMap Map<String, String> params);

    //更新组群名称
    @FormUrlEncoded
    @POST("/group/update")
    Observable<ResultData<Group>> updateGroupName(@FieldMap Map<String, String> params);

    //更新我在该组群的名称
    @FormUrlEncoded
    @POST("/group/update")
    Observable<ResultData<Group>> updateGroupMyName(@FieldMap Map<String, String> params);

    //群详情
    @FormUrlEncoded
    @POST("/group/detail")
    Observable<ResultData<Group>> getGroupDetail(@FieldMap Map<String, String> params);

    //我的群
    @POST("/group/list")
    Observable<ResultData<GroupListData>> getGroupList();

    //群公告
    @FormUrlEncoded
    @POST("/group/notices")
    Observable<ResultData<GroupNoticeData>> getGroupNotices(@FieldMap Map<String, String> params);

    //群公告更新
    @FormUrlEncoded
    @POST("/group/notices/update")
    Observable<ResultData<GroupNoticeData>> updateGroupNotices(@FieldMap Map<String, String> params);

    //群增人
    @FormUrlEncoded
    @POST("/group/add_members")
    Observable<ResultData<GroupAddMemberData>> addGroupMembers(@FieldMap Map<String, String> params);

    //群删人
    @FormUrlEncoded
    @POST("/group/rem_members")
    Observable<ResultData<GroupDeleteMemberData>> deleteGroupMembers(@FieldMap Map<String, String> params);

    //投诉
    @FormUrlEncoded
    @POST("/complaint")
    Observable<ResultData> submitComplaint(@FieldMap Map<String, String> params);

    //意见反馈
    @FormUrlEncoded
    @POST("/feedback")
    Observable<ResultData> submitFeedback(@FieldMap Map<String, String> params);

    //拉取会议列表
    @FormUrlEncoded
    @POST("/v2/conference/batch")
    Observable<ResultData<ConferenceBatchData>> getConferenceList(@FieldMap Map<String, String> params);

    //创建会议
    @FormUrlEncoded
    @POST("/v2/conference/create")
    Observable<ResultData<Conference>> createConference(@FieldMap Map<String, String> params);

    //取消会议
    @FormUrlEncoded
    @POST("/conference/cancel")
    Observable<ResultData<Object>> cancelConference(@FieldMap Map<String, String> params);

    //关闭会议
    @FormUrlEncoded
    @POST("/conference/closure")
    Observable<ResultData<Object>> closeConference(@FieldMap Map<String, String> params);

    //更新会议
    @FormUrlEncoded
    @POST("/conference/update")
    Observable<ResultData<ConferenceUpdateData>> updateConference(@FieldMap Map<String, String> params);

    //初始化日程内会议数据
    @FormUrlEncoded
    @POST("/conference/schedule/list")
    Observable<ResultData<ConferenceListData>> getConferenceScheduleList(@FieldMap Map<String, String> params);

    //修改会中附件邮箱
    @FormUrlEncoded
    @POST("/conference/member/mobmailattach")
    Observable<ResultData> changeConferenceMobMailAttach(@FieldMap Map<String, String> params);

    //修改会议密码
    @FormUrlEncoded
    @POST("/conference/member/password")
    Observable<ResultData> changeConferencePwd(@FieldMap Map<String, String> params);

    //会中邀请成员
    @FormUrlEncoded
    @POST("/conference/member/expand")
    Observable<ResultData> expandedConferenceMembers(@FieldMap Map<String, String> params);

    //会中删除成员
    @FormUrlEncoded
    @POST("/conference/member/rem")
    Observable<ResultData> remConferenceMembers(@FieldMap Map<String, String> params);


    //删除会议
    @FormUrlEncoded
    @POST("/event/rm/batch")
    Observable<ResultData<DelEventData>> delConferenceEvent(@FieldMap Map<String, String> params);

    //快捷入会
    @FormUrlEncoded
    @POST("/conference/auth")
    Observable<ResultData<QuickConferenceData>> quickJoinConference(@FieldMap Map<String, String> params);

    //会议邀请回复
    @FormUrlEncoded
    @POST("/schedule/invitation/operation")
    Observable<ResultData<OperateInvitationData>> operateInvitation(@FieldMap Map<String, String> params);

    //会议反馈
    @FormUrlEncoded
    @POST("/conference/feedback")
    Observable<ResultData<ConferenceFeedBackData>> sendConferenceFeedback(@FieldMap Map<String, String> params);

    //创建日程
    @FormUrlEncoded
    @POST("/schedule/new")
    Observable<ResultData<Schedule>> createSchedule(@FieldMap Map<String, String> params);

    //日程变更
    @FormUrlEncoded
    @POST("/schedule/change")
    Observable<ResultData<Schedule>> updateSchedule(@FieldMap Map<String, String> params);

    //日程详情
    @FormUrlEncoded
    @POST("/schedule/box/batch")
    Observable<ResultData<ScheduleDetailData>> scheduleDetail(@FieldMap Map<String, String> params);

    //删除日程
    @FormUrlEncoded
    @POST("/schedule/destroy/batch")
    Observable<ResultData<ScheduleDeleteData>> deleteSchedule(@FieldMap Map<String, String> params);

    //收集箱
    @FormUrlEncoded
    @POST("/schedule/box/list")
    Observable<ResultData<ScheduleListData>> getCollectionBoxList(@FieldMap Map<String, String> params);

    //搜索收集箱内容
    @FormUrlEncoded
    @POST("/schedule/box/key")
    Observable<ResultData<ScheduleListData>> searchCollectionBox(@FieldMap Map<String, String> params);

    //开启单个日程
    @FormUrlEncoded
    @POST("/schedule/open")
    Observable<ResultData<ScheduleStatusData>> openSchedule(@FieldMap Map<String, String> params);

    //关闭单个日程
    @FormUrlEncoded
    @POST("/schedule/closure")
    Observable<ResultData<ScheduleStatusData>> closureSchedule(@FieldMap Map<String, String> params);

    //查看事件列表
    @FormUrlEncoded
    @POST("/callme/event/list")
    Observable<ResultData<ScheduleListData>> getEventList(@FieldMap Map<String, String> params);

    //查看邀请列表
    @FormUrlEncoded
    @POST("/schedule/invitation/list")
    Observable<ResultData<ScheduleListData>> getInvitationList(@FieldMap Map<String, String> params);

}
