/*
 * Runs as an Android background service that starts the Cube engine and listens for its engine,
 * registration, call, message and group events, then routes each event to the app's screens,
 * managers, repositories and event bus. start() stores a static callback and starts the service;
 * onCreate configures and starts the engine, and the engine's onStarted or onFailed later reports
 * the result through that callback. Call events go to every registered ServiceCallListener, and
 * the service also plays or releases sounds and dismisses floating windows. Message events update
 * MessageManager status per message serial number, and upload and download progress goes to the
 * listener registered for that serial number. Group events either resync the group through
 * ContactSyncManager or delete its local data and post refresh events on RxBus.
 */
package com.garsavan.app.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.ralverel.tools.util.Logger;
import com.ralverel.tools.netsate.NetStateReceiver;
import com.garsavan.app.App;
import com.garsavan.app.R;
import com.garsavan.app.manager.CallFloatManager;
import com.garsavan.app.manager.ConferenceFloatManager;
import com.garsavan.app.manager.CustomMessageHandler;
import com.garsavan.app.manager.MessageManager;
import com.garsavan.app.manager.ContactSyncManager;
import com.garsavan.app.session.SoundPlayer;
import com.garsavan.app.session.AppSettings;
import com.garsavan.app.data.model.CallStatus;
import com.garsavan.app.data.model.SXMessageStatus;
import com.garsavan.app.data.repository.GroupRepository;
import com.garsavan.app.data.repository.MessageRecentRepository;
import com.garsavan.app.event.RxBus;
import com.garsavan.app.service.listener.ServiceCallListener;
import com.garsavan.app.service.listener.DownloadListener;
import com.garsavan.app.service.listener.UploadListener;
import com.garsavan.app.ui.call.CallActivity;
import com.garsavan.app.ui.conference.conference.ConferenceVideoActivity;

import cube.service.CubeEngine;
import cube.service.CubeEngineListener;
import cube.service.CubeError;
import cube.service.CubeErrorCode;
import cube.service.CubeState;
import cube.service.DeviceInfo;
import cube.service.RegistrationListener;
import cube.service.Session;
import cube.service.call.CallAction;
import cube.service.call.CallDirection;
import cube.service.call.CallListener;
import cube.service.group.Group;
import cube.service.group.GroupListener;
import cube.service.message.CustomMessage;
import cube.service.message.FileMessage;
import cube.service.message.ImageMessage;
import cube.service.message.MessageEntity;
import cube.service.message.MessageListener;
import cube.service.message.TextMessage;
import cube.service.message.VideoClipMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CoreService extends Service implements CubeEngineListener, RegistrationListener,
        CallListener, GroupListener, MessageListener {

    /**
     * Shared by every start() call and replaced by each one, so only the most recent caller hears
     * about the engine start; onStarted and onFailed read it, and it stays null if the service was
     * started without start().
     */
    private static ServiceCallback callback;
    /**
     * Published in onCreate, so getInstance returns null until the service has been created at
     * least once.
     */
    private static CoreService instance;
    /**
     * True from onCreate until onDestroy begins; isRunning reports it.
     */
    private boolean running = false;

    /**
     * Receivers of call events, notified in insertion order; null entries are skipped while
     * notifying, and adding the same listener twice makes it receive each event twice.
     */
    private List<ServiceCallListener> listeners = new ArrayList<>();
    /**
     * Keyed by message serial number, one listener per message; adding again for the same serial
     * number replaces the earlier listener.
     */
    private Map<Long, UploadListener> uploadListeners = new HashMap<>();
    private Map<Long, DownloadListener> downloadListeners = new HashMap<>();
    /**
     * Serial numbers whose failure has already been written to MessageManager; onMessageFailed
     * skips any serial number already present here.
     */
    private Map<Long, MessageEntity> failedMessages = new HashMap<>();


    public static CoreService getInstance() {
        return instance;
    }

    /**
     * start CoreService
     *
     * @param context  上下文
     * @param callback 启动结果回调
     */
    public static void start(Context context, ServiceCallback callback) {
        // The callback is stored before startService so it is in place when the engine, started
        // from onCreate, reports back through onStarted or onFailed.
        CoreService.callback = callback;
        Intent intent = new Intent(context, CoreService.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If the service already exists, Android does not call onCreate again, so the engine is
        // not restarted; only the stored callback changes and onStartCommand runs again.
        context.startService(intent);
    }

    public void removeUploadListener(long serialNumber) {
        uploadListeners.remove(serialNumber);
    }

    public void addDownloadListener(long serialNumber, DownloadListener downloadListener) {
        downloadListeners.put(serialNumber, downloadListener);
    }

    public void addUploadListener(long serialNumber, UploadListener uploadListener) {
        uploadListeners.put(serialNumber, uploadListener);
    }

    public void addListener(ServiceCallListener listener) {
        listeners.add(listener);
    }

    public void removeDownloadListener(long serialNumber) {
        downloadListeners.remove(serialNumber);
    }

    public void removeListener(ServiceCallListener listener) {
        listeners.remove(listener);
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; any bind attempt throws instead of returning a binder.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCallConnected(Session session) {
        Logger.log("CoreService ===> onCallConnected");
        // Stops the outgoing or ringing tone loaded in onCallRinging or onNewCall, now that the
        // call is up.
        SoundPlayer.release();

        if (!listeners.isEmpty()) {
            for (ServiceCallListener listener : listeners) {
                if (listener != null) {
                    listener.onCallConnected(session);
                }
            }

        }
    }

    @Override
    public void onCallEnded(Session session, CallAction action) {
        Logger.log("CoreService ===> onCallEnded");
        SoundPlayer.release();
        // Ending a call also closes any floating call or conference window before listeners are
        // told.
        CallFloatManager.getInstance().dismiss();
        ConferenceFloatManager.getInstance().dismiss();
        if (!listeners.isEmpty()) {
            for (ServiceCallListener listener : listeners) {
                if (listener != null) {
                    listener.onCallEnded(session, action);
                }
            }

        }
    }

    @Override
    public void onCallFailed(Session session, CubeError error) {
        Logger.log("CoreService ===> onCallFailed");
        SoundPlayer.release();
        CallFloatManager.getInstance().dismiss();
        ConferenceFloatManager.getInstance().dismiss();
        if (!listeners.isEmpty()) {
            for (ServiceCallListener listener : listeners) {
                if (listener != null) {
                    // The raw error code is converted to a CubeErrorCode before listeners see it.
                    listener.onCallFailed(session, CubeErrorCode.convert(error.code));
                }
            }
        }
    }

    @Override
    public void onCallRinging(Session session) {
        Logger.log("CoreService ===> onCallRinging");
        // The outgoing tone starts when the remote side rings and plays until the call connects,
        // ends or fails.
        SoundPlayer.load(R.raw.outgoing, this);

        if (!listeners.isEmpty()) {
            for (ServiceCallListener listener : listeners) {
                if (listener != null) {
                    listener.onCallRinging(session);
                }
            }
        }
    }

    @Override
    public void onCreate() {
        Logger.log("CoreService ===> onCreate()");
        // Marked running before engine setup, so isRunning is already true while the engine is
        // starting.
        running = true;
        super.onCreate();

        instance = this;

        NetStateReceiver.register(this);

        // Configuring the engine, adding this service as engine listener and then starting it must
        // stay in this order, so that onStarted or onFailed from this start reach the stored
        // callback.
        App.configureCube();
        App.addCubeListener(this);
        App.startCubeEngine(this);

        //注册监听cube事件
        CubeEngine.getInstance().addRegistrationListener(this);
        // Call, message and group listeners are added on the engine singleton; onDestroy removes
        // the registration, call and message listeners.
        CubeEngine.getInstance().getCallService().addCallListener(this);
        CubeEngine.getInstance().getMessageService().addMessageListener(this);
        CubeEngine.getInstance().getGroupService().addGroupListener(this);

    }

    /**
     * Called by the system to notify a Service that it is no longer used and is being removed.
     */
    @Override
    public void onDestroy() {
        running = false;
        // Listeners are removed and the engine shut down only if it had actually started.
        if (CubeEngine.getInstance().isStarted()) {
            CubeEngine.getInstance().removeRegistrationListener(this);

            CubeEngine.getInstance().getCallService().removeCallListener(this);
            CubeEngine.getInstance().getMessageService().removeMessageListener(this);

            CubeEngine.getInstance().shutdown();
        }

        // Undoes the NetStateReceiver.register call made in onCreate.
        NetStateReceiver.unregister(this);

        super.onDestroy();
    }

    @Override
    public void onDeviceOffline(Session session, DeviceInfo device, List<DeviceInfo> list) {
        Logger.log("onDeviceOffline-->：list.size" + list.size() + "\n" + device.toString());
    }

    @Override
    public void onDeviceOnline(Session session, DeviceInfo device, List<DeviceInfo> list) {
        Logger.log("onDeviceOnline-->：list.size" + list.size() + "\n" + device.toString());
    }

    @Override
    public void onDownloadCompleted(MessageEntity messageEntity) {
        // A null entity throws IllegalArgumentException before any listener or status update.
        if (messageEntity == null) {
            throw new IllegalArgumentException("MessageEntity can't be null");
        }
        Logger.log("CoreService文件消息下载完成");

        if (downloadListeners != null && !downloadListeners.isEmpty()) {
            // Only the listener registered under this message's serial number is told; the cast
            // requires the entity to be a FileMessage.
            DownloadListener downloadListener = downloadListeners.get(messageEntity.getSerialNumber());
            if (downloadListener != null) {
                downloadListener.onDownloadCompleted((FileMessage) messageEntity);
            }
        }

        // The message is marked Success after the download listener has been notified.
        MessageManager.getInstance().updateMessage(messageEntity, SXMessageStatus.Success);
    }

    @Override
    public void onDownloading(MessageEntity messageEntity, long current, long total) {
        if (messageEntity == null) {
            throw new IllegalArgumentException("MessageEntity can't be null");
        }
        Logger.log("CoreService文件消息下载进度：" + current);

        if (downloadListeners != null && !downloadListeners.isEmpty()) {
            DownloadListener downloadListener = downloadListeners.get(messageEntity.getSerialNumber());
            if (downloadListener != null) {
                downloadListener.onDownloading((FileMessage) messageEntity, current, total);
            }
        }
    }

    /**
     * Engine start failure: passes the error code and description to the callback stored by
     * start().
     */
    @Override
    public void onFailed(CubeError cubeError) {

        if (callback != null) {
            callback.onFailed(cubeError.code, cubeError.desc);
        }

    }

    @Override
    public void onForwarded(List<MessageEntity> sourceMessages, List<MessageEntity> targetMessages) {
        // Each forwarded source message is stored the same way onReceived stores an incoming
        // message.
        Logger.log("CoreService 转发的消息 ===> " + sourceMessages);

        if (sourceMessages != null && !sourceMessages.isEmpty()) {
            for (MessageEntity msgEntity : sourceMessages) {
                Logger.log("CoreService 消息转发 ===> " + msgEntity.toJSON().toString());

                if (msgEntity instanceof TextMessage) {
                    TextMessage textMessage = (TextMessage) msgEntity;
                    MessageManager.getInstance().addMessage(this, textMessage, SXMessageStatus.Success);
                } else if (msgEntity instanceof FileMessage) {
                    FileMessage fileMessage = (FileMessage) msgEntity;
                    File file = fileMessage.getFile();

                    if (fileMessage instanceof ImageMessage) {
                        ImageMessage imageMessage = (ImageMessage) fileMessage;
                        File thumbFile = imageMessage.getThumbFile();

                        // && binds tighter than ||, so this reads as (thumbnail exists) or (full
                        // file exists); for example, a missing full file with a thumbnail on disk
                        // still gives Success.
                        if (thumbFile != null && thumbFile.exists() || file != null && file.exists()) {
                            MessageManager.getInstance().addMessage(this, imageMessage, SXMessageStatus.Success);
                        } else {
                            // With neither the thumbnail nor the file on disk, the message is
                            // stored as Progress until its download completes.
                            MessageManager.getInstance().addMessage(this, imageMessage, SXMessageStatus.Progress);
                        }
                    } else if (fileMessage instanceof VideoClipMessage) {
                        VideoClipMessage videoClipMessage = (VideoClipMessage) fileMessage;
                        File videoThumbFile = videoClipMessage.getThumbFile();

                        if (videoThumbFile != null && videoThumbFile.exists() || file != null && file.exists()) {
                            MessageManager.getInstance().addMessage(this, videoClipMessage, SXMessageStatus.Success);
                        } else {
                            MessageManager.getInstance().addMessage(this, videoClipMessage, SXMessageStatus.Progress);
                        }
                    } else {
                        // A plain file message has no thumbnail, so only the full file decides
                        // between Success and Progress.
                        if (file != null && file.exists()) {
                            MessageManager.getInstance().addMessage(this, fileMessage, SXMessageStatus.Success);
                        } else {
                            MessageManager.getInstance().addMessage(this, fileMessage, SXMessageStatus.Progress);
                        }
                    }
                } else if (msgEntity instanceof CustomMessage) {
                    CustomMessage customMessage = (CustomMessage) msgEntity;
                    CustomMessageHandler.getInstance().handleCustomMessage(this, customMessage);
                } else {
                    // An unknown type throws and stops the loop, so the remaining messages in the
                    // list are not stored.
                    throw new IllegalArgumentException("unknown message type");
                }
            }
        }

    }

    @Override
    public void onGroupCreated(Group group) {
        Logger.log("CoreService 创建群组 ===》 " + group);
        if (group != null) {
            // Group changes of this kind are handled by resyncing the whole group by its id
            // instead of applying the change locally.
            ContactSyncManager.getInstance().syncGroup(group.getGroupId());
        }
    }

    @Override
    public void onGroupDeleted(Group group) {
        Logger.log("CoreService 删除群组 ===》 " + group);

        if (group != null) {
            // The group id doubles as the key for the recent-message entry; deleting data before
            // posting each refresh event means screens reload state that no longer has the group.
            String groupCube = group.getGroupId();
            //1.删除群数据
            GroupRepository.getInstance().deleteFromDB(groupCube);
            //2.通知刷新群聊
            RxBus.getInstance().post("event_refresh_group_list", true);

            //3.删除最近消息
            MessageRecentRepository.getInstance().deleteByCube(groupCube);
            //4.通知刷新会话列表
            RxBus.getInstance().post("event_refresh_recent_message", true);
        }
    }

    @Override
    public void onGroupFailed(CubeError cubeError) {
        // Group operation failures are only logged; nothing else in the app is told.
        Logger.log("CoreService 操作群组失败 ===》 " + cubeError.code);
    }

    @Override
    public void onGroupNameChanged(Group group) {
        Logger.log("CoreService 修改群组名称 ===》 " + group);
        if (group != null) {
            //1.同步群
            ContactSyncManager.getInstance().syncGroup(group.getGroupId());
        }
    }

    @Override
    public void onInProgress(Session session) {
        Logger.log("CoreService ===> onInProgress");

        // Progress events need no sound or window handling and go straight to the listeners.
        if (!listeners.isEmpty()) {
            for (ServiceCallListener listener : listeners) {
                if (listener != null) {
                    listener.onInProgress(session);
                }
            }
        }
    }

    @Override
    public void onMasterAdded(Group group, String cube) {
        Logger.log("CoreService 添加群组管理员 ===》 " + group + "，管理员cube：" + cube);

        if (group != null) {
            //1.同步群
            ContactSyncManager.getInstance().syncGroup(group.getGroupId());
        }
    }

    @Override
    public void onMasterRemoved(Group group, String cube) {
        Logger.log("CoreService 移除群组管理员 ===》 " + group + "，管理员cube：" + cube);
        if (group != null) {
            //1.同步群
            ContactSyncManager.getInstance().syncGroup(group.getGroupId());
        }
    }

    @Override
    public void onMemberAdded(Group group, List<String> list) {
        Logger.log("CoreService 添加群组成员 ===》 " + group);
        if (group != null) {
            //1.同步群
            ContactSyncManager.getInstance().syncGroup(group.getGroupId());
        }
    }

    @Override
    public void onMemberRemoved(Group group, List<String> removedCube) {
        Logger.log("CoreService 删除群组成员 ===》 " + group);
        if (group != null) {
            String groupCube = group.getGroupId();
            // If the current user's cube is in the removed list, the group is deleted locally; for
            // example, removed ["a","b"] with own cube "b" deletes it, while own cube "c" resyncs.
            // With no stored user info the resync branch runs.
            if (AppSettings.getUserInfo() != null && removedCube.contains(AppSettings.getUserInfo().cube)) {
                //自己被请出群聊
                //1.删除群数据
                GroupRepository.getInstance().deleteFromDB(groupCube);
                //2.通知刷新群聊
                RxBus.getInstance().post("event_refresh_group_list", true);

                //3.删除最近消息
                MessageRecentRepository.getInstance().deleteByCube(groupCube);
                //4.通知刷新会话列表
                RxBus.getInstance().post("event_refresh_recent_message", true);
            } else {
                //别人被请出群聊
                //1.同步群
                ContactSyncManager.getInstance().syncGroup(groupCube);
            }
        }
    }

    @Override
    public void onMessageCanceled(MessageEntity messageEntity) {
        // Canceled messages are only logged; their stored status is left unchanged.
        Logger.log("onMessageCanceled");
    }

    @Override
    public void onMessageFailed(MessageEntity messageEntity, CubeError cubeError) {
        Logger.log("CoreService 失败的消息 ===>" + cubeError.code + " desc:" + cubeError.desc);

        // A failure is recorded once per serial number. Later failure callbacks for the same
        // message are ignored. Custom messages are not stored here, as in onSent.
        if (messageEntity != null && !(messageEntity instanceof CustomMessage)
                && !failedMessages.containsKey(messageEntity.getSerialNumber())) {
            MessageManager.getInstance().updateMessage(messageEntity, SXMessageStatus.Failed);

            // Recorded after the status update, so if updateMessage throws, the serial number is
            // not recorded and a later failure for it is handled again.
            failedMessages.put(messageEntity.getSerialNumber(), messageEntity);
        }
    }

    @Override
    public void onNewCall(CallDirection callDirection, Session session) {
        Logger.log("CoreService ===> onNewCall");
        // The peer's cube id; for an incoming call this is the caller handed to CallActivity.
        String callee = session.getCallPeer().getCubeId();
        // Stays NO_CALL for outgoing calls; only the incoming branch sets a real call type.
        int callType = CallStatus.NO_CALL.status;
        if (callDirection == CallDirection.Outgoing) {
            if (session.isConference()) {
                // Only an outgoing conference opens a screen here, and the conference loading view
                // is then told to close; outgoing one-to-one calls start no screen from this
                // method.
                ConferenceVideoActivity.start(this, session.getConference().getGroupId());
                RxBus.getInstance().post("event_close_conference_loading", true);
            }
        } else if (callDirection == CallDirection.Incoming) {
            // The incoming call type follows whether the session has video enabled.
            if (session.getVideoEnabled()) {
                callType = CallStatus.VIDEO_INCOMING.status;
            } else {
                callType = CallStatus.AUDIO_INCOMING.status;
            }
            // Incoming conference calls play no ringtone and open no screen here; only one-to-one
            // calls ring and open CallActivity.
            if (!session.isConference()) {
                SoundPlayer.load(R.raw.ringing, this);
                CallActivity.start(this, callee, callType);
            }
        }
    }

    @Override
    public void onRecalled(MessageEntity messageEntity) {
        // A null entity throws IllegalArgumentException before anything is logged or recalled.
        if (messageEntity == null) {
            throw new IllegalArgumentException("MessageEntity can't be null");
        }

        Logger.log("CoreService 消息撤回 ===> onRecalled：" + messageEntity.toJSON().toString());
        // MessageManager carries out the recall for this message.
        MessageManager.getInstance().recallMessage(this, messageEntity);
    }

    @Override
    public void onReceipted(MessageEntity messageEntity) {
        Logger.log("fldy", "onReceipted:" + messageEntity.toString());
    }

    @Override
    public void onReceived(MessageEntity messageEntity) {
        Logger.log("CoreService 接收的消息 ===> " + messageEntity.toJSON().toString());

        if (messageEntity instanceof TextMessage) {
            TextMessage textMessage = (TextMessage) messageEntity;
            MessageManager.getInstance().addMessage(this, textMessage, SXMessageStatus.Success);
        } else if (messageEntity instanceof FileMessage) {
            FileMessage fileMessage = (FileMessage) messageEntity;
            File file = fileMessage.getFile();

            if (fileMessage instanceof ImageMessage) {
                ImageMessage imageMessage = (ImageMessage) fileMessage;
                File thumbFile = imageMessage.getThumbFile();

                if (thumbFile != null && thumbFile.exists() || file != null && file.exists()) {
                    MessageManager.getInstance().addMessage(this, imageMessage, SXMessageStatus.Success);
                } else {
                    MessageManager.getInstance().addMessage(this, imageMessage, SXMessageStatus.Progress);
                }
            } else if (fileMessage instanceof VideoClipMessage) {
                VideoClipMessage videoClipMessage = (VideoClipMessage) fileMessage;
                File videoThumbFile = videoClipMessage.getThumbFile();

                if (videoThumbFile != null && videoThumbFile.exists() || file != null && file.exists()) {
                    MessageManager.getInstance().addMessage(this, videoClipMessage, SXMessageStatus.Success);
                } else {
                    MessageManager.getInstance().addMessage(this, videoClipMessage, SXMessageStatus.Progress);
                }
            } else {
                if (file != null && file.exists()) {
                    MessageManager.getInstance().addMessage(this, fileMessage, SXMessageStatus.Success);
                } else {
                    MessageManager.getInstance().addMessage(this, fileMessage, SXMessageStatus.Progress);
                }
            }


        } else if (messageEntity instanceof CustomMessage) {
            CustomMessage customMessage = (CustomMessage) messageEntity;
            CustomMessageHandler.getInstance().handleCustomMessage(this, customMessage);
        } else {
            // An entity of any other type throws instead of being stored.
            throw new IllegalArgumentException("unknown message type");
        }

    }

    @Override
    public void onRegistrationCleared(Session session) {
        // When registration is cleared, any current call is terminated.
        CubeEngine.getInstance().getCallService().terminateCall();
    }

    @Override
    public void onRegistrationFailed(Session session, CubeError cubeError) {
        Logger.log("引擎注册失败");
    }

    @Override
    public void onRegistrationProgress(Session session) {
        Logger.log("引擎正在注册...");
    }

    @Override
    public void onRegistrationSucceed(Session session) {
        Logger.log("引擎注册成功");


        // A successful registration triggers a file sync through ContactSyncManager.
        ContactSyncManager.getInstance().syncFiles();

    }

    @Override
    public void onSent(MessageEntity messageEntity) {
        Logger.log("CoreService 发送的消息 ===> " + messageEntity.toJSON().toString());

        if (messageEntity instanceof TextMessage) {
            // Text messages are complete once sent, so they go straight to Success.
            MessageManager.getInstance().updateMessage(messageEntity, SXMessageStatus.Success);
        } else if (messageEntity instanceof FileMessage) {
            //文件消息变为进度中，等待上传完成，再变为成功或失败
            MessageManager.getInstance().updateMessage(messageEntity, SXMessageStatus.Progress);
        } else if (messageEntity instanceof CustomMessage) {
        } else {
            throw new IllegalArgumentException("unknown message type");
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.log("CoreService ===> onStartCommand()");
        // Up to API level 23 the service runs in the foreground with an empty notification of id
        // 1, and from API level 18 it also starts InnerService.
        if (Build.VERSION.SDK_INT <= 23) {
            startForeground(1, new Notification());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                startService(new Intent(getApplication(), InnerService.class));
            }
        }

        // Returns Service's default start mode for this command.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onStarted() {
        // Engine start success: tells the callback stored by start().
        if (callback != null) {
            callback.onSucceed();
        }
    }

    @Override
    public void onStateChange(CubeState cubeState) {
        Logger.log("fldy", "onStateChange:" + cubeState);
    }

    /**
     * Engine stop needs no handling in this service.
     */
    @Override
    public void onStopped() {

    }

    @Override
    public void onUploadCompleted(MessageEntity messageEntity) {
        if (messageEntity == null) {
            throw new IllegalArgumentException("MessageEntity can't be null");
        }

        // Only the listener registered under this serial number is told; the cast requires a
        // FileMessage.
        if (uploadListeners != null && !uploadListeners.isEmpty()) {
            UploadListener uploadListener = uploadListeners.get(messageEntity.getSerialNumber());
            if (uploadListener != null) {
                uploadListener.onUploadCompleted((FileMessage) messageEntity);
            }
        }

        // Upload completion moves the file message from the Progress state set in onSent to
        // Success.
        MessageManager.getInstance().updateMessage(messageEntity, SXMessageStatus.Success);

    }

    @Override
    public void onUploading(MessageEntity messageEntity, long current, long total) {
        if (messageEntity == null) {
            throw new IllegalArgumentException("MessageEntity can't be null");
        }

        // Progress values go to the serial number's listener unchanged; no status is stored.
        if (uploadListeners != null && !uploadListeners.isEmpty()) {
            UploadListener uploadListener = uploadListeners.get(messageEntity.getSerialNumber());
            if (uploadListener != null) {
                uploadListener.onUploading((FileMessage) messageEntity, current, total);
            }
        }
    }


    /**
     * Helper service started from CoreService.onStartCommand: it posts an empty foreground
     * notification with the same id 1 as CoreService, then at once leaves the foreground, removing
     * its notification, and stops itself; binding returns no binder.
     */
    public static class InnerService extends Service {
        @Nullable
        @Override
        public IBinder onBind(Intent i) {
            return null;
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            startForeground(1, new Notification());
            stopForeground(true);
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }
    }
}
