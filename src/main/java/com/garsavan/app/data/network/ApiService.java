package com.garsavan.app.data.network;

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
 * 服务器Api
 */
public interface ApiService {
    /**
     * 注册-使用邮箱
     */
    @POST("/auth/signup")
    @FormUrlEncoded
    Observable<ResultData> registerByEmail(@FieldMap Map<String, String> params);

    /**
     * 注册-使用手机号
     */
    @POST("/auth/signup/sms")
    @FormUrlEncoded
    Observable<ResultData> registerByMobile(@FieldMap Map<String, String> params);

    /**
     * 提交邮箱到后台待验证
     */
    @POST("/auth/email")
    @FormUrlEncoded
    Observable<ResultData> verifyEmail(@FieldMap Map<String,String> params);

    /**
     * 手机号验证之后，提交手机验证码，返回用户信息
     */
    @POST("/auth/mobile")
    @FormUrlEncoded
    Observable<ResultData<UserData>> verifyMobile(@FieldMap Map<String,String> params);

    /**
     * 发送验证码
     */
    @POST("/auth/sms/send")
    @FormUrlEncoded
    Observable<ResultData> getVerificationCode(@FieldMap Map<String,String> params);

    /**
     * 校验手机验证码是否正确
     */
    @POST("/auth/sms/check")
    @FormUrlEncoded
    Observable<ResultData> checkVerificationCode(@FieldMap Map<String,String> params);

    /**
     * 修改密码
     */
    @POST("/auth/updatepwd")
    @FormUrlEncoded
    Observable<ResultData> updatePassword(@FieldMap Map<String, String> params);

    /**
     * 手机号修改密码
     */
    @POST("/auth/pwd/update/sms")
    @FormUrlEncoded
    Observable<ResultData> updatePasswordByMobile(@FieldMap Map<String, String> params);

    /**
     * 邮箱修改密码
     */
    @POST("/auth/retrievepwd")
    @FormUrlEncoded
    Observable<ResultData> updatePasswordByEmail(@FieldMap Map<String, String> params);

    /**
     * 登录
     */
    @POST("/auth/signin")
    @FormUrlEncoded
    Observable<ResultData<UserData>> login(@FieldMap Map<String,String> params);

    /**
     * 扫码登录
     */
    @POST("/auth/qr/login")
    @FormUrlEncoded
    Observable<ResultData> scanLogin(@FieldMap Map<String,String> params);

    /**
     * 登出
     */
    @POST("/auth/signout")
    Observable<ResultData<UserEntity>> signOut();

    /**
     * 邮箱是否已注册账户
     */
    @POST("/auth/email/check")
    @FormUrlEncoded
    Observable<ResultData> checkEmailExisted(@FieldMap Map<String,String> params);

    /**
     * 微信登录
     */
    @POST("/auth/weixin")
    @FormUrlEncoded
    Observable<ResultData<UserData>> loginByWeiXin(@FieldMap Map<String, String> params);

    /**
     * qq登录
     */
    @POST("/auth/qq")
    @FormUrlEncoded
    Observable<ResultData<UserData>> loginByQq(@FieldMap Map<String, String> params);

    /**
     * 微博登录
     */
    @POST("/auth/weibo")
    @FormUrlEncoded
    Observable<ResultData<UserData>> loginByWeiBo(@FieldMap Map<String, String> params);

    /**
     * 创建群
     */
    @POST("/group/create")
    @FormUrlEncoded
    Observable<ResultData<GroupEntity>> createGroup(@FieldMap Map<String, String> params);

    /**
     * 删除群
     */
    @POST("/group/delete")
    @FormUrlEncoded
    Observable<ResultData<GroupDeleteData>> deleteGroup(@FieldMap Map<String, String> params);

    /**
     * 修改群名称
     */
    @POST("/group/update")
    @FormUrlEncoded
    Observable<ResultData<GroupEntity>> updateGroupName(@FieldMap Map<String, String> params);

    /**
     * 获取群组的群公告
     */
    @POST("/group/notices")
    @FormUrlEncoded
    Observable<ResultData<GroupNoticeData>> queryGroupNotices(@FieldMap Map<String, String> params);

    /**
     * 获取群组信息
     */
    @POST("/group/detail")
    @FormUrlEncoded
    Observable<ResultData<GroupEntity>> queryGroupDetail(@FieldMap Map<String, String> params);

    /**
     * 修改群公告
     */
    @POST("/group/notices/update")
    @FormUrlEncoded
    Observable<ResultData<GroupNoticeData>> updateGroupNotices(@FieldMap Map<String, String> params);

    /**
     * 获取会议日程列表
     */
    @POST("/conference/schedule/list")
    @FormUrlEncoded
    Observable<ResultData<ConferenceListData>> getConferenceScheduleList(@FieldMap Map<String, String> params);

    /**
     * 群组添加成员
     */
    @POST("/group/add_members")
    @FormUrlEncoded
    Observable<ResultData<GroupAddMemberData>> addGroupMembers(@FieldMap Map<String, String> params);

    /**
     * 查询所有历史申请人
     */
    @POST("/contacts/apply_history")
    Observable<ResultData<NewFriendsData>> queryAllNewFriends();

    /**
     * 申请添加联系人
     */
    @POST("/contacts/apply")
    @FormUrlEncoded
    Observable<ResultData> applyContacts(@FieldMap Map<String, String> params);

    /**
     * 新的朋友 处理请求
     */
    @POST("/contacts/apply_deal")
    @FormUrlEncoded
    Observable<ResultData> dealApply(@FieldMap Map<String, String> params);

    /**
     * 获取联系人列表
     */
    @POST("/contacts/info")
    Observable<ResultData<ContactsListData>> queryContactsList();

    /**
     * 用户反馈
     */
    @POST("/feedback")
    @FormUrlEncoded
    Observable<ResultData> submitFeedback(@FieldMap Map<String, String> params);

    /**
     * 获取群组列表
     */
    @POST("/group/list")
    Observable<ResultData<GroupListData>> queryGroupList();

    /**
     * 个人中心-修改资料
     */
    @POST("/tenant/update")
    @FormUrlEncoded
    Observable<ResultData<UserData>> updateUserInfo(@FieldMap Map<String, String> params);

    /**
     * 删除联系人
     */
    @POST("/contacts/rem/batch")
    @FormUrlEncoded
    Observable<ResultData<DeleteContactsData>> deleteContacts(@FieldMap Map<String, String> params);

    /**
     * 查询用户信息
     */
    @POST("/tenant")
    @FormUrlEncoded
    Observable<ResultData<UserData>> queryUserDetail(@FieldMap Map<String,String> userParams);

    /**
     * 查询用户列表信息
     */
    @POST("/tenant/list")
    @FormUrlEncoded
    Observable<ResultData<UserListData>> queryUserList(@FieldMap Map<String,String> userParams);
        
    /**
     * 搜索用户
     */
    @POST("/tenant/search")
    @FormUrlEncoded
    Observable<ResultData<UserListData>> searchUser(@FieldMap Map<String,String> userParams);

    /**
     * 创建普通会议
     */
    @POST("/v2/conference/create")
    @FormUrlEncoded
    Observable<ResultData<ConferenceEntity>> createConference(@FieldMap Map<String, String> params);

    /**
     * 取消会议
     */
    @POST("/conference/cancel")
    @FormUrlEncoded
    Observable<ResultData> cancelConference(@FieldMap Map<String, String> params);

    /**
     * 批量获取会议列表
     */
    @POST("/v2/conference/batch")
    @FormUrlEncoded
    Observable<ResultData<ConferenceBatchData>> getConferenceList(@FieldMap Map<String, String> params);

    /**
     * 修改普通会议
     */
    @POST("/conference/update")
    @FormUrlEncoded
    Observable<ResultData<ConferenceUpdateData>> updateConference(@FieldMap Map<String, String> params);

    /**
     * 在会议中增加成员
     */
    @POST("/conference/member/expand")
    @FormUrlEncoded
    Observable<ResultData> expandedConferenceMembers(@FieldMap Map<String, String> params);

    /**
     * 会议里面踢出成员
     */
    @POST("/conference/member/rem")
    @FormUrlEncoded
    Observable<ResultData> remConferenceMembers(@FieldMap Map<String, String> params);

    /**
     * 修改与会成员邮件还是APP提醒
     */
    @POST("/conference/member/mobmailattach")
    @FormUrlEncoded
    Observable<ResultData> changeConferenceMobMailAttach(@FieldMap Map<String, String> params);

    /**
     * 修改会议密码
     */
    @POST("/conference/member/password")
    @FormUrlEncoded
    Observable<ResultData> changeConferencePwd(@FieldMap Map<String, String> params);

    /**
     * 关闭会议
     */
    @POST("/conference/closure")
    @FormUrlEncoded
    Observable<ResultData> closeConference(@FieldMap Map<String, String> params);

    /**
     * 快速加入会议
     */
    @POST("/conference/auth")
    @FormUrlEncoded
    Observable<ResultData<QuickConferenceData>> quickJoinConference(@FieldMap Map<String, String> params);

    /**
     * 修改群我的名字
     */
    @POST("/group/update")
    @FormUrlEncoded
    Observable<ResultData<GroupEntity>> updateGroupMyName(@FieldMap Map<String, String> params);

    /**
     * 群删除群成员
     */
    @POST("/group/rem_members")
    @FormUrlEncoded
    Observable<ResultData<GroupDeleteMemberData>> deleteGroupMembers(@FieldMap Map<String, String> params);

    /**
     * 校验账户是否存在
     */
    @POST("/tenant/ls")
    @FormUrlEncoded
    Observable<ResultData<UserData>> checkAccountExisted(@FieldMap Map<String, String> params);

    /**
     * 用户提交投诉
     */
    @POST("/complaint")
    @FormUrlEncoded
    Observable<ResultData> submitComplaint(@FieldMap Map<String, String> params);

    /**
     * 查询日程详情
     */
    @POST("/schedule/box/batch")
    @FormUrlEncoded
    Observable<ResultData<ScheduleDetailData>> queryScheduleDetail(@FieldMap Map<String, String> params);

    /**
     * 创建日程
     */
    @POST("/schedule/new")
    @FormUrlEncoded
    Observable<ResultData<Schedule>> createSchedule(@FieldMap Map<String, String> params);

    /**
     * 修改日程
     */
    @POST("/schedule/change")
    @FormUrlEncoded
    Observable<ResultData<Schedule>> updateSchedule(@FieldMap Map<String, String> params);

    /**
     * 日程关闭或取消
     */
    @POST("/schedule/closure")
    @FormUrlEncoded
    Observable<ResultData<ScheduleStatusData>> closureSchedule(@FieldMap Map<String, String> params);

    /**
     * 重新发起日程
     */
    @POST("/schedule/open")
    @FormUrlEncoded
    Observable<ResultData<ScheduleStatusData>> openSchedule(@FieldMap Map<String, String> params);

    /**
     * 查询当前登录用户的日程
     */
    @POST("/schedule/box/list")
    @FormUrlEncoded
    Observable<ResultData<ScheduleListData>> queryCollectionBoxList(@FieldMap Map<String, String> params);

    /**
     * 处理日程邀请
     */
    @POST("/schedule/invitation/operation")
    @FormUrlEncoded
    Observable<ResultData<OperateInvitationData>> operateInvitation(@FieldMap Map<String, String> params);

    /**
     * 上传用户头像
     */
    @POST("/tenant/face/upload")
    @Multipart
    Observable<ResultData<UserData>> uploadUserFace(@QueryMap Map<String, String> params, @Part MultipartBody.Part part);


    /**
     * 邀请函列表
     */
    @POST("/schedule/invitation/list")
    @FormUrlEncoded
    Observable<ResultData<ScheduleListData>> queryInvitationList(@FieldMap Map<String, String> params);

    /**
     * 密箱关键字搜索
     */
    @POST("/schedule/box/key")
    @FormUrlEncoded
    Observable<ResultData<ScheduleListData>> searchCollectionBox(@FieldMap Map<String, String> params);

    /**
     * 关键字搜索日程
     */
    @POST("/schedule/invitation/key")
    @FormUrlEncoded
    Observable<ResultData<ScheduleSearchData>> searchSchedule(@FieldMap Map<String, String> params);


    /**
     * 批量删除日程
     */
    @POST("/schedule/destroy/batch")
    @FormUrlEncoded
    Observable<ResultData<ScheduleDeleteData>> deleteSchedule(@FieldMap Map<String, String> params);


    /**
     * 增加日程附件
     */
    @POST("/schedule/attachments/new")
    @FormUrlEncoded
    Observable<ResultData<Schedule>> addConferenceAttachment(@FieldMap Map<String, String> params);

    /**
     * 删除日程附件
     */
    @POST("/schedule/attachments/remove")
    @FormUrlEncoded
    Observable<ResultData<Schedule>> deleteConferenceAttachment(@FieldMap Map<String, String> params);

}
