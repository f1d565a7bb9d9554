/*
 * Connects the chat screen's View to ChatModel, MessageManager and the calling screen. onStart
 * registers handlers for three named bus events through mRxManager, so it must run before those
 * events can reach the View. Each query method subscribes to a Model Observable through the shared
 * RxSchedulers transformer and forwards only non-null results to mView. The call method starts
 * CallActivity only after runtime permissions are granted and only when the Cube session is not
 * already in a call. Every Rx subscription made here is added to mRxManager, which owns their
 * lifetime together with the event handlers.
 */
package com.garsavan.app.ui.chat;

import android.Manifest;
import android.content.Context;

import com.ralverel.tools.util.Logger;
import com.ralverel.tools.util.ToastUtil;
import com.garsavan.app.data.model.CallStatus;
import com.garsavan.app.data.model.ChatType;
import com.garsavan.app.data.model.remotemodel.ConferenceEntity;
import com.garsavan.app.data.model.remotemodel.GroupEntity;
import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.data.model.viewmodel.message.MessageViewModel;
import com.garsavan.app.event.BaseSubscriber;
import com.garsavan.app.event.RxSchedulers;
import com.garsavan.app.manager.MessageManager;
import com.garsavan.app.ui.call.CallActivity;
import com.tbruyelle.rxpermissions.RxPermissions;

import cube.service.CubeEngine;
import cube.service.message.FileMessage;
import cube.service.message.ImageMessage;
import cube.service.message.TextMessage;
import cube.service.message.VideoClipMessage;
import cube.service.message.VoiceClipMessage;

import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class ChatPresenter extends ChatContract.Presenter {
    public ChatPresenter() {
    }

    /**
     * Event names are plain strings matched against whatever posts them, so renaming one here
     * silently breaks delivery.
     */
    @Override
    public void onStart() {
        //更新消息列表
        mRxManager.on("event_add_or_update_chat_message", new Action1<Object>() {
            @Override
            public void call(Object obj) {
                // The payload is cast and unboxed, so anything other than a non-null Long throws
                // here instead of being ignored.
                long messageSn= (Long) obj;
                // Zero or negative SNs are skipped. For example, a payload of 0L causes no lookup,
                // while 42L reloads message 42 and lets the View add or replace it.
                if(messageSn > 0) {
                    queryMessageBySn(messageSn);
                }
            }
        });

        //清空列表
        mRxManager.on("event_clear_chat_message", new Action1<Object>() {
            @Override
            public void call(Object obj) {
                // Only the View's list is cleared; no messages are reloaded from the Model.
                mView.clearChatList();
            }
        });

        //选定要发送的文件
        mRxManager.on("event_chat_file_share", new Action1<Object>() {
            @Override
            public void call(Object obj) {
                String filePath = (String) obj;
                // The path goes back to the View rather than straight to sendFileMessage, because
                // the send methods need the chat type, chat id and sender cube, which this handler
                // does not have.
                mView.sendFileMessage(filePath);
            }
        });
    }

    @Override
    public void call(final Context context, final String cube, final boolean video) {
        //申请录音和摄像头权限
        Subscription subscription;
        // A video call asks for both camera and microphone, while a voice call asks only for the
        // microphone; RxPermissions emits true only when every requested permission is granted.
        if (video) {
            subscription = RxPermissions.getInstance(context).request(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO).subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            if (aBoolean) {
                                // Permission alone is not enough: if the Cube session reports a
                                // call in progress, a toast is shown and no new CallActivity is
                                // started.
                                if(CubeEngine.getInstance().getSession().isCalling()){
                                    ToastUtil.showToast(mContext,"正在通话中，请稍后再试");
                                }else{
                                    // The CallStatus value tells CallActivity to open as an
                                    // outgoing video call to the given cube.
                                    CallActivity.start(context, cube, CallStatus.VIDEO_OUTGOING.status);
                                }
                            } else {
                                mView.showErrorInfo("请开启相机和录音权限");
                            }
                        }
                    });
        } else {
            subscription = RxPermissions.getInstance(context).request(Manifest.permission.RECORD_AUDIO).subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            if (aBoolean) {
                                if(CubeEngine.getInstance().getSession().isCalling()){
                                    ToastUtil.showToast(mContext,"正在通话中，请稍后再试");
                                }else{
                                    // Same checks as the video branch, but CallActivity opens as
                                    // an outgoing audio call.
                                    CallActivity.start(context, cube, CallStatus.AUDIO_OUTGOING.status);
                                }
                            } else {
                                mView.showErrorInfo("请开启录音权限");
                            }
                        }
                    });
        }
        // Adding the permission subscription to mRxManager ties its lifetime to the other
        // subscriptions of this presenter.
        mRxManager.add(subscription);
    }

    @Override
    public void queryChatUser(String userCube) {
        // Failures are only logged; the View keeps its previous user and title.
        Subscription subscription = mModel.queryChatUser(userCube)
                .compose(RxSchedulers.<UserEntity>applySchedulers())
                .subscribe(new BaseSubscriber<UserEntity>() {
                    @Override
                    protected void _onError(String message) {
                        Logger.e("查询聊天用户信息失败");
                    }

                    @Override
                    protected void _onNext(UserEntity userEntity) {
                        // A null entity is skipped, so setChatUser and updateTitleName are called
                        // together or not at all.
                        if (userEntity != null) {
                            mView.setChatUser(userEntity);
                            mView.updateTitleName(userEntity.name);
                        }
                    }
                });
        mRxManager.add(subscription);
    }

    @Override
    public void queryChatGroup(String groupCube) {
        Subscription subscription = mModel.queryChatGroup(groupCube)
                .compose(RxSchedulers.<GroupEntity>applySchedulers())
                .subscribe(new BaseSubscriber<GroupEntity>() {
                    @Override
                    protected void _onError(String message) {
                        Logger.e("查询聊天群组信息失败");
                    }

                    @Override
                    protected void _onNext(GroupEntity groupEntity) {
                        if (groupEntity != null) {
                            // Group results follow the same pattern as users, with the group name
                            // as the title.
                            mView.setChatGroup(groupEntity);
                            mView.updateTitleName(groupEntity.name);
                        }
                    }
                });
        mRxManager.add(subscription);
    }

    @Override
    public void queryChatConference(String conferenceId) {
        Subscription subscription = mModel.queryChatConference(conferenceId)
                .compose(RxSchedulers.<ConferenceEntity>applySchedulers())
                .subscribe(new BaseSubscriber<ConferenceEntity>() {
                    @Override
                    protected void _onError(String message) {
                        Logger.e("查询聊天会议信息失败");
                    }

                    @Override
                    protected void _onNext(ConferenceEntity conferenceEntity) {
                        if (conferenceEntity != null) {
                            mView.setChatConference(conferenceEntity);
                            // Conferences use their subject, not a name, as the chat title.
                            mView.updateTitleName(conferenceEntity.subject);
                        }
                    }
                });
        mRxManager.add(subscription);
    }

    @Override
    public void queryMessageBySn(long messageSn) {
        Subscription subscription = mModel.queryMessageBySn(messageSn)
                .compose(RxSchedulers.<MessageViewModel>applySchedulers())
                .subscribe(new BaseSubscriber<MessageViewModel>() {
                    @Override
                    protected void _onError(String message) {
                        Logger.e("根据消息SN或发送时间查询消息失败");
                    }

                    @Override
                    protected void _onNext(MessageViewModel messageViewModel) {
                        if (messageViewModel != null) {
                            // This is the end of the add-or-update event path: one message fetched
                            // by SN is inserted or replaced in the View.
                            mView.addOrUpdateMessage(messageViewModel);
                        }
                    }
                });
        mRxManager.add(subscription);
    }

    @Override
    public void queryMessageList(String chatId, int msgCount, long lastMsgTime, long maxTime) {
        // The refresh indicator is hidden on both outcomes: on error it is hidden before the error
        // text is shown, and on success it is hidden in onCompleted after updateView has received
        // the emitted list.
        Subscription subscription = mModel.queryMessageList(chatId, msgCount, lastMsgTime, maxTime)
                .compose(RxSchedulers.<List<MessageViewModel>>applySchedulers())
                .subscribe(new BaseSubscriber<List<MessageViewModel>>() {
                    @Override
                    protected void _onError(String message) {
                        mView.hideRefreshProgress();
                        mView.showErrorInfo("查询消息列表失败");
                    }

                    @Override
                    protected void _onNext(List<MessageViewModel> messageViewModelList) {
                        mView.updateView(messageViewModelList);
                    }

                    @Override
                    public void onCompleted() {
                        mView.hideRefreshProgress();
                    }
                });
        mRxManager.add(subscription);
    }

    @Override
    public void sendFileMessage(Context context, ChatType chatType, String chatId, String senderCube, String filePath) {
        // Each send builds the Cube message first, then hands it to sendMessage. Nothing is
        // reported back to the View here.
        FileMessage fileMessage = MessageManager.getInstance().buildFileMessage(context, chatType, chatId, senderCube, filePath);
        MessageManager.getInstance().sendMessage(context, fileMessage);
    }

    @Override
    public void sendImageMessage(Context context, ChatType chatType, String chatId, String senderCube, String filePath, boolean original) {
        // The original flag is forwarded unchanged to buildImageMessage.
        ImageMessage imageMessage = MessageManager.getInstance().buildImageMessage(context, chatType, chatId, senderCube, filePath, original);
        MessageManager.getInstance().sendMessage(context, imageMessage);
    }

    @Override
    public void sendTextMessage(Context context, ChatType chatType, String chatId, String senderCube, String text) {
        TextMessage textMessage = MessageManager.getInstance().buildTextMessage(context, chatType, chatId, senderCube, text);
        MessageManager.getInstance().sendMessage(context, textMessage);
    }

    @Override
    public void sendVideoMessage(Context context, ChatType chatType, String chatId, String senderCube, VideoClipMessage videoClipMessage) {
        // Video and voice differ from the other sends: the caller supplies an existing clip
        // message, which is passed with the chat type, chat id and sender to setupVideoClipMessage
        // before sending.
        VideoClipMessage videoMessage = MessageManager.getInstance().setupVideoClipMessage(context, chatType, chatId, senderCube, videoClipMessage);
        MessageManager.getInstance().sendMessage(context, videoMessage);
    }

    @Override
    public void sendVoiceMessage(Context context, ChatType chatType, String chatId, String senderCube, VoiceClipMessage voiceClipMessage) {
        // The voice clip goes through setupVoiceClipMessage the same way before sendMessage.
        VoiceClipMessage voiceMessage = MessageManager.getInstance().setupVoiceClipMessage(context, chatType, chatId, senderCube, voiceClipMessage);
        MessageManager.getInstance().sendMessage(context, voiceMessage);
    }
}
