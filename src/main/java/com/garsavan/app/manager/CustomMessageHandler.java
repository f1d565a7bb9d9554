/*
 * Builds and dispatches the app's notify-type custom messages. Each build method stamps the
 * logged-in user's cube from AppSettings as sender, plus a "type" header of "notify" and an
 * "operate" header naming the action, and sendMessage hands a finished message to the CubeEngine
 * message service. handleCustomMessage is the receiving side: it reads the same two headers and,
 * per operate value, either rewrites the message into a local entry stored through MessageManager,
 * updates contacts, groups or local records, or shows a raise-hand toast. Screens learn about
 * changes through RxBus events, and a pending friend-request count is kept in AppSettings per
 * user.
 */
package com.garsavan.app.manager;

import android.content.Context;

import com.google.gson.Gson;
import com.ralverel.tools.util.Logger;
import com.ralverel.tools.util.ToastUtil;
import com.garsavan.app.R;
import com.garsavan.app.data.model.ChatType;
import com.garsavan.app.data.model.CustomMessageType;
import com.garsavan.app.data.model.SXMessageStatus;
import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.data.repository.MessageRecentRepository;
import com.garsavan.app.data.repository.UserRepository;
import com.garsavan.app.event.RxBus;
import com.garsavan.app.event.RxSchedulers;
import com.garsavan.app.session.AppSettings;

import cube.service.CubeEngine;
import cube.service.message.CustomMessage;
import cube.service.message.TextMessage;

import java.util.HashMap;

import rx.functions.Action1;

public class CustomMessageHandler {
    private static volatile CustomMessageHandler instance = null;

    public static CustomMessageHandler getInstance() {
        // Double-checked locking: the lock is taken only while the instance is still null, and the
        // second check stops a thread that waited on the lock from building a second one.
        if (instance == null) {
            synchronized (CustomMessageHandler.class) {
                if (instance == null) {
                    instance = new CustomMessageHandler();
                }
            }
        }
        return instance;
    }

    public boolean sendMessage(CustomMessage message) {
        // Returns the message service's own success flag; no retry or local storage happens here.
        return CubeEngine.getInstance().getMessageService().sendMessage(message);
    }

    public CustomMessage buildAddFriendMessage(String cubeId) {
        // Carries only headers and no body, so the receiving handler identifies the request from
        // the operate header alone.
        CustomMessage customMessage = new CustomMessage();
        customMessage.setSender(AppSettings.getUserInfo().cube);
        customMessage.setReceiver(cubeId);
        customMessage.setHeader("type", "notify");
        customMessage.setHeader("operate", CustomMessageType.AddFriend.getType());
        return customMessage;
    }

    public CustomMessage buildAgreeFriendMessage(String cubeId, String body) {
        CustomMessage customMessage = new CustomMessage();
        customMessage.setSender(AppSettings.getUserInfo().cube);
        customMessage.setReceiver(cubeId);
        customMessage.setHeader("type", "notify");
        customMessage.setHeader("operate", CustomMessageType.AgreeFriend.getType());
        // The body is passed through as given, for the receiver to use.
        customMessage.setBody(body);
        return customMessage;
    }

    public CustomMessage buildRefuseFriendMessage(String cubeId) {
        CustomMessage customMessage = new CustomMessage();
        customMessage.setSender(AppSettings.getUserInfo().cube);
        customMessage.setReceiver(cubeId);
        customMessage.setHeader("type", "notify");
        customMessage.setHeader("operate", CustomMessageType.RefuseFriend.getType());
        return customMessage;
    }

    public void handleCustomMessage(final Context context, CustomMessage customMessage) {
        // A null message is ignored. So is any message whose type header is not "notify", and any
        // operate value without a branch below.
        if (customMessage != null) {
            Logger.info("接收的自定义消息：" + customMessage.toJSON().toString());
            String type = customMessage.getHeader("type");
            String operate = customMessage.getHeader("operate");

            Logger.info("接收的自定义消息operate：" + operate);

            if ("notify".equals(type)) {
                // Each comparison calls equals on the known type string, so a missing operate
                // header (null) simply matches no branch.
                if (CustomMessageType.Greetings.getType().equals(operate)) {
                    customMessage.setBody(context.getString(R.string.greeting));
                    // Sender and receiver are both overwritten with the same fixed id before
                    // storing, and the body is replaced with the localized greeting text. Every
                    // branch below that stores the incoming message itself uses the same rewrite.
                    customMessage.setSender("10000");
                    customMessage.setReceiver("10000");
                    MessageManager.getInstance().addMessage(context, customMessage, SXMessageStatus.Success);
                } else if (CustomMessageType.AddFriend.getType().equals(operate)) {
                    //有人加你为好友的请求
                    Logger.info("收到" + customMessage.getSender().getDisplayName() + "添加好友申请消息");
                    // The counter key is per logged-in user. For example, cube "abc" gives
                    // "apply_friend_num_abc", and a stored 2 becomes 3. A missing value starts
                    // from 0, so the first request stores 1.
                    int applyFriendNum = AppSettings.getInt("apply_friend_num" + "_" + AppSettings.getUserInfo().cube, 0);
                    applyFriendNum = applyFriendNum + 1;
                    AppSettings.putInt("apply_friend_num" + "_" + AppSettings.getUserInfo().cube, applyFriendNum);
                    // Both events carry true: one announces the new request, and the other asks
                    // the new-friend list to refresh.
                    RxBus.getInstance().post("event_recieve_apply_friend", true);
                    RxBus.getInstance().post("event_refresh_newfriend_list", true);
                } else if (CustomMessageType.AgreeFriend.getType().equals(operate)) {
                    //有人通过了你的好友验证

                    String sender = customMessage.getSender().getCubeId();
                    // Read before any rewriting, so the generated text message goes from the new
                    // friend (the sender) to this user (the receiver).
                    String receiver = customMessage.getReceiver().getCubeId();
                    long customMessageTimestamp = customMessage.getTimestamp();
                    // Starts a sync of the new friend's contact before the chat entry is created.
                    ContactSyncManager.getInstance().syncContact(sender);

                    String content = "我通过了你的朋友验证请求，现在我们可以开始聊天了";

                    // A plain text message is built locally instead of storing the notification
                    // itself, so the acceptance shows up as an ordinary single-chat line from the
                    // friend.
                    TextMessage textMessage = MessageManager.getInstance().buildTextMessage(context, ChatType.SINGLE_CHAT,
                            sender, receiver, content);
                    //使用原通知消息的时间
                    textMessage.setTimestamp(customMessageTimestamp);
                    MessageManager.getInstance().addMessage(context, textMessage, SXMessageStatus.Success);
                } else if (CustomMessageType.RefuseFriend.getType().equals(operate)) {
                    //有人拒绝了你的好友请求
                    String content = customMessage.getSender().getDisplayName() + "已拒绝你的好友申请";

                    customMessage.setBody(content);
                    customMessage.setSender("10000");
                    customMessage.setReceiver("10000");

                    MessageManager.getInstance().addMessage(context, customMessage, SXMessageStatus.Success);
                } else if (CustomMessageType.RemoveFriend.getType().equals(operate)) {
                    //有人删除你的好友
                    String masterJson = customMessage.getHeader("master");
                    Logger.info("删除好友：" + masterJson);
                    Gson gson = new Gson();
                    // The master header holds the removing user as JSON. Gson returns null for a
                    // null or empty string, and then nothing is deleted; malformed JSON throws out
                    // of this method.
                    UserEntity masterEntity = gson.fromJson(masterJson, UserEntity.class);

                    if (masterEntity != null) {
                        // The contact row is removed by user id, while the recent-chat entry below
                        // is removed by cube, so the JSON needs both fields.
                        UserRepository.getInstance().deleteFromDB(masterEntity.id);
                        RxBus.getInstance().post("event_refresh_contact_list", true);

                        //同时删除和这个人的最近聊天记录
                        MessageRecentRepository.getInstance().deleteByCube(masterEntity.cube);
                        RxBus.getInstance().post("event_refresh_recent_message", true);
                    }
                } else if (CustomMessageType.UpdateGroupAlias.getType().equals(operate)) {
                    String group_id = customMessage.getHeader("group_id");
                    Logger.info("修改群组自己的群名片groupId：" + group_id);
                    // Both this operate value and the notice change resync the whole group named
                    // by the group_id header rather than patching one field.
                    ContactSyncManager.getInstance().syncGroup(group_id);
                } else if (CustomMessageType.UpdateGroupNotices.getType().equals(operate)) {
                    String group_id = customMessage.getHeader("group_id");
                    Logger.info("修改群组公告groupId：" + group_id);
                    ContactSyncManager.getInstance().syncGroup(group_id);
                } else if (CustomMessageType.NewConference.getType().equals(operate)) {
                    //收到创建新会议的通知
                    customMessage.setBody(customMessage.getHeader("conference"));
                    customMessage.setSender("10000");
                    customMessage.setReceiver("10000");
                    MessageManager.getInstance().addMessage(context, customMessage, SXMessageStatus.Success);
                } else if (CustomMessageType.ConferenceFeedBack.getType().equals(operate)) {
                    //收到会议反馈信息
                    String conferenceJson = customMessage.getHeader("conference");
                    String tenantJson = customMessage.getHeader("tenant");
                    String feedBack = customMessage.getHeader("feedback");
                    // Three headers are repacked into one JSON body, for example
                    // {"conferenceJson":"…","userJson":"…","feedback":"…"}. The tenant header is
                    // stored under userJson, and Gson by default leaves out keys whose value is
                    // null.
                    HashMap<String, String> map = new HashMap<>();
                    map.put("conferenceJson", conferenceJson);
                    map.put("userJson", tenantJson);
                    map.put("feedback", feedBack);
                    customMessage.setBody(new Gson().toJson(map));
                    customMessage.setSender("10000");
                    customMessage.setReceiver("10000");
                    MessageManager.getInstance().addMessage(context, customMessage, SXMessageStatus.Success);
                } else if (CustomMessageType.ConferenceCancel.getType().equals(operate)) {
                    //收到服务器取消会议通知
                    customMessage.setBody(customMessage.getHeader("conferenceSubject"));
                    customMessage.setSender("10000");
                    customMessage.setReceiver("10000");
                    MessageManager.getInstance().addMessage(context, customMessage, SXMessageStatus.Success);
                } else if (CustomMessageType.ConferenceClose.getType().equals(operate)) {
                    //收到服务器关闭会议通知
                    customMessage.setBody(customMessage.getHeader("conferenceSubject"));
                    customMessage.setSender("10000");
                    customMessage.setReceiver("10000");
                    MessageManager.getInstance().addMessage(context, customMessage, SXMessageStatus.Success);
                } else if (CustomMessageType.ConferenceInfoChanged.getType().equals(operate)) {
                    //收到会议信息变更的通知，不做处理
                }else if (CustomMessageType.RaiseHand.getType().equals(operate)){
                    //收到会议中有人举手的通知
                    String conferenceId = customMessage.getHeader("conferenceId");
                    String sender = customMessage.getSender().getCubeId();
                    // The sender's cube is resolved to a user through the repository on the
                    // schedulers from RxSchedulers.applySchedulers, so the toast decision happens
                    // later in the subscriber callback.
                    UserRepository.getInstance().queryByUserCube(sender)
                            .compose(RxSchedulers.applySchedulers())
                            .subscribe(new Action1<UserEntity>() {
                                @Override
                                public void call(UserEntity userEntity) {
                                    // Skips the toast for an unknown sender, and for this user's
                                    // own raise-hand, by comparing the user id with the logged-in
                                    // user's id.
                                    if (userEntity != null && userEntity.id != AppSettings.getUserInfo().id) {
                                        //接收到别人的举手，判断自己是否在会议中
                                        if(CubeEngine.getInstance().getSession().isCalling()
                                                && CubeEngine.getInstance().getSession().isConference()){
                                            // Shown only while the session is in a call that is a
                                            // conference; otherwise the notice is dropped without
                                            // being stored.
                                            ToastUtil.showToast(context,userEntity.name+" 举手");
                                        }
                                    }
                                }
                            });

                }
            }
        }
    }

    public CustomMessage buildRaiseHandMessage(long conferenceId, String sender){
        CustomMessage customMessage = new CustomMessage();
        customMessage.setSender(AppSettings.getUserInfo().cube);
        // The message goes to the cube passed as sender. The conference id travels as a decimal
        // string header, so 42 becomes "42".
        customMessage.setReceiver(sender);
        customMessage.setHeader("type", "notify");
        customMessage.setHeader("operate", CustomMessageType.RaiseHand.getType());
        customMessage.setHeader("conferenceId",String.valueOf(conferenceId));
        return customMessage;
    }

    public CustomMessage buildCreateGroupMessage(String cubeId, String group_id, String body) {
        CustomMessage customMessage = new CustomMessage();
        customMessage.setSender(AppSettings.getUserInfo().cube);
        customMessage.setReceiver(cubeId);
        // Receiver and group id are both set to cubeId. The app's own group id travels separately
        // in the group_id header, which the receiving handler reads.
        customMessage.setGroupId(cubeId);
        customMessage.setHeader("type", "notify");
        customMessage.setHeader("operate", CustomMessageType.CreateGroup.getType());
        customMessage.setHeader("group_id", group_id);
        customMessage.setBody(body);
        return customMessage;
    }

    public CustomMessage buildUpdateGroupAliasMessage(String cubeId, String group_id) {
        // Same layout as the create-group message but without a body; receivers resync the group
        // named by group_id.
        CustomMessage customMessage = new CustomMessage();
        customMessage.setSender(AppSettings.getUserInfo().cube);
        customMessage.setReceiver(cubeId);
        customMessage.setGroupId(cubeId);
        customMessage.setHeader("type", "notify");
        customMessage.setHeader("operate", CustomMessageType.UpdateGroupAlias.getType());
        customMessage.setHeader("group_id", group_id);
        return customMessage;
    }

    public CustomMessage buildUpdateGroupNoticesMessage(String cubeId, String group_id) {
        // Differs from the alias message only in the operate value, and the receiving side handles
        // both the same way.
        CustomMessage customMessage = new CustomMessage();
        customMessage.setSender(AppSettings.getUserInfo().cube);
        customMessage.setReceiver(cubeId);
        customMessage.setGroupId(cubeId);
        customMessage.setHeader("type", "notify");
        customMessage.setHeader("operate", CustomMessageType.UpdateGroupNotices.getType());
        customMessage.setHeader("group_id", group_id);
        return customMessage;
    }

}
