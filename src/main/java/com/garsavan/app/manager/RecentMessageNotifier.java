/*
 * Keeps the locally stored list of recent conversations in step with each chat message, raises a
 * system notification for it, and builds the view models for the recent-conversation screen.
 * notifyMessage builds the notification model on the caller's thread, then on a single background
 * thread routes the message by kind: group ids starting with "c" take the conference path, other
 * group ids the group path, and everything else the single-chat path keyed by the other party.
 * Each path reads the stored entry for that chat, updates it or builds a new one from the group,
 * conference or user record, saves it, may show the notification and schedules a delayed refresh
 * event on RxBus. Because each path blocks until its chain finishes, queued messages are applied
 * one at a time. loadRecentList reads every stored entry back and pairs it with its sender.
 */
package com.garsavan.app.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralverel.tools.util.Logger;
import com.garsavan.app.data.model.ChatType;
import com.garsavan.app.data.model.CustomMessageType;
import com.garsavan.app.data.model.MessageRecentType;
import com.garsavan.app.data.model.remotemodel.ConferenceEntity;
import com.garsavan.app.data.model.remotemodel.GroupEntity;
import com.garsavan.app.data.model.remotemodel.GroupMemberEntity;
import com.garsavan.app.data.model.remotemodel.MessageRecentEntity;
import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.data.model.viewmodel.MessageNotificationViewModel;
import com.garsavan.app.data.model.viewmodel.MessageRecentViewModel;
import com.garsavan.app.data.repository.ConferenceRepository;
import com.garsavan.app.data.repository.GroupRepository;
import com.garsavan.app.data.repository.MessageRecentRepository;
import com.garsavan.app.data.repository.UserRepository;
import com.garsavan.app.event.BaseSubscriber;
import com.garsavan.app.event.RxBus;
import com.garsavan.app.session.AppSettings;
import com.garsavan.app.session.NotificationHelper;
import com.garsavan.app.ui.chat.ChatActivity;

import cube.service.message.CustomMessage;
import cube.service.message.MessageEntity;
import cube.service.message.MessageType;
import cube.service.message.TextMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;

public class RecentMessageNotifier {
    private static volatile RecentMessageNotifier instance = null;
    /**
     * Pending delayed refresh, cancelled and replaced by scheduleRecentRefresh. Its only call
     * chain starts in the task notifyMessage queues on serial, so it is touched from that one
     * thread.
     */
    private Timer refreshTimer;
    // One message's read, count and save follows the previous one's, on this one thread
    private final Executor serial = Executors.newSingleThreadExecutor();

    private RecentMessageNotifier() {
        refreshTimer = null;
    }

    public static RecentMessageNotifier getInstance() {
        if (instance == null) {
            synchronized (RecentMessageNotifier.class) {
                if (instance == null) {
                    instance = new RecentMessageNotifier();
                }
            }
        }
        return instance;
    }

    // Replaces "@{cube:...,name:xxx}" mention markup with "@xxx "
    private String replaceMentions(String content) {
        // Matches "@{cube:" up to the first comma, then ",name:" up to the first closing brace.
        // Example: "hi @{cube:42,name:Ann} ok" finds "@{cube:42,name:Ann}", splitting on ":"
        // leaves "Ann}" last, dropping the brace gives "@Ann ", so the text becomes "hi @Ann  ok".
        // A name containing a colon keeps only the part after its last colon.
        String key = "@\\{cube:[^,]*,name:[^\\}]*\\}";
        Pattern pattern = Pattern.compile(key);
        Matcher matcher = pattern.matcher(content);
        // content.replace swaps every copy of the matched markup at once, while the matcher keeps
        // walking the original string, so a later find of an already replaced copy changes
        // nothing.
        while (matcher.find()) {
            String str = matcher.group();
            String[] splitStr = str.split(":");
            String name = splitStr[splitStr.length - 1];
            name = "@" + name.substring(0, name.length() - 1) + " ";
            content = content.replace(str, name);
        }
        return content;
    }

    ////////////////////////////////////群组消息/////////////////////////////////////////
    private void updateGroupRecent(final Context context, final String chatCube, final String senderId,
                                   final String content, final long time, final boolean received, final MessageNotificationViewModel model) {
        //查询数据库是否保存俩有最近会话
        MessageRecentRepository.getInstance().queryByCube(chatCube)
                .flatMap(new Func1<MessageRecentEntity, Observable<MessageRecentEntity>>() {
                    @Override
                    public Observable<MessageRecentEntity> call(MessageRecentEntity recentEntity) {
                        // Existing entry: preview text, time and sender are overwritten, and the
                        // unread count rises by one only if this chat is not open, the sender is
                        // not the current user and received is false.
                        if (recentEntity != null) {
                            recentEntity.content = content;
                            recentEntity.time = time;
                            recentEntity.senderId = senderId;
                            if (!isChatting(chatCube) && !AppSettings.getUserInfo().cube.equals(senderId)
                                    && !received) {
                                recentEntity.unreadCount += 1;
                            }

                            return Observable.just(recentEntity);
                        } else {
                            // No stored entry yet, so one is built from the group record. If the
                            // group is unknown the stream ends empty, so for this message nothing
                            // is saved, no notification is shown and no refresh is scheduled.
                            return GroupRepository.getInstance().queryGroupByGroupCube(chatCube)
                                    .flatMap(new Func1<GroupEntity, Observable<MessageRecentEntity>>() {

                                        @Override
                                        public Observable<MessageRecentEntity> call(GroupEntity groupEntity) {
                                            if (groupEntity == null) {
                                                return Observable.empty();
                                            }

                                            // A new group entry starts at 0 unread when the chat
                                            // is open and at 1 otherwise; sender and received are
                                            // not consulted here.
                                            int unreadCount = isChatting(chatCube) ? 0 : 1;
                                            MessageRecentEntity newRecentEntity = buildRecentEntity(groupEntity.face, groupEntity.name,
                                                    content, groupEntity.cube,
                                                    MessageRecentType.GroupMessage.getType(), senderId, time, unreadCount);
                                            return Observable.just(newRecentEntity);
                                        }
                                    });
                        }
                    }
                })
                .doOnNext(new Action1<MessageRecentEntity>() {
                    @Override
                    public void call(MessageRecentEntity recentEntity) {
                        // Saving happens in doOnNext so the entry is stored before the subscriber
                        // below notifies and schedules the refresh; the null check covers
                        // buildRecentEntity failing.
                        if (recentEntity != null) {
                            MessageRecentRepository.getInstance().add(recentEntity);
                        }
                    }
                })
                .toBlocking().subscribe(new BaseSubscriber<MessageRecentEntity>() {

                    // toBlocking keeps the serial executor's thread inside this call until the
                    // chain finishes, so the next queued message reads the entry this one wrote.
                    // Errors are only logged.
                    @Override
                    protected void _onError(String message) {
                        Logger.error("处理群组消息失败");
                    }

                    @Override
                    protected void _onNext(MessageRecentEntity recentEntity) {
                        onRecentSaved(recentEntity);
                    }

                    // Shows the notification only under the same three conditions that raise the
                    // unread count, and only if notifications are enabled in AppSettings; the
                    // refresh is scheduled in every case.
                    protected void onRecentSaved(MessageRecentEntity recentEntity) {
                        if (!isChatting(chatCube) && !AppSettings.getUserInfo().cube.equals(senderId)
                                && !received) {
                            if (AppSettings.isNotifyEnabled()) {
                                showNotification(context, model);
                            }
                        }

                        //更新最近会话列表（最近会话界面）
                        scheduleRecentRefresh();
                    }
                });
    }

    //////////////////////////////////群组会议消息///////////////////////////////////////////////
    private void updateConferenceRecent(final Context context, final String chatCube,
                                        final String senderId, final String content, final long time, final boolean received, final MessageNotificationViewModel model) {
        //查询数据库是否保存俩有最近会话
        MessageRecentRepository.getInstance().queryByCube(chatCube)
                .flatMap(new Func1<MessageRecentEntity, Observable<MessageRecentEntity>>() {
                    @Override
                    public Observable<MessageRecentEntity> call(MessageRecentEntity recentEntity) {
                        // Existing entry: updated under the same rule as the group path.
                        if (recentEntity != null) {
                            recentEntity.content = content;
                            recentEntity.time = time;
                            recentEntity.senderId = senderId;
                            if (!isChatting(chatCube) && !AppSettings.getUserInfo().cube.equals(senderId)
                                    && !received) {
                                recentEntity.unreadCount += 1;
                            }

                            return Observable.just(recentEntity);
                        } else {
                            // A new conference entry takes its icon from the conference face and
                            // its title from the subject; an unknown conference ends the stream
                            // empty, so nothing is saved or shown.
                            return ConferenceRepository.getInstance().queryConferenceByCube(chatCube)
                                    .flatMap(new Func1<ConferenceEntity, Observable<MessageRecentEntity>>() {

                                        @Override
                                        public Observable<MessageRecentEntity> call(ConferenceEntity conferenceEntity) {
                                            if (conferenceEntity == null) {
                                                return Observable.empty();
                                            }

                                            // As in the group path, only whether the chat is open
                                            // sets the first unread count.
                                            int unreadCount = isChatting(chatCube) ? 0 : 1;
                                            MessageRecentEntity newRecentEntity = buildRecentEntity(conferenceEntity.face, conferenceEntity.subject,
                                                    content, conferenceEntity.cube,
                                                    MessageRecentType.ConferenceMessage.getType(), senderId, time, unreadCount);
                                            return Observable.just(newRecentEntity);
                                        }
                                    });
                        }
                    }
                })
                .doOnNext(new Action1<MessageRecentEntity>() {
                    @Override
                    public void call(MessageRecentEntity recentEntity) {
                        if (recentEntity != null) {
                            MessageRecentRepository.getInstance().add(recentEntity);
                        }
                    }
                })
                .toBlocking().subscribe(new BaseSubscriber<MessageRecentEntity>() {

                    @Override
                    protected void _onError(String message) {
                        Logger.error("处理群组会议消息失败");
                    }

                    @Override
                    protected void _onNext(MessageRecentEntity recentEntity) {
                        onRecentSaved(recentEntity);
                    }

                    protected void onRecentSaved(MessageRecentEntity recentEntity) {
                        if (!isChatting(chatCube) && !AppSettings.getUserInfo().cube.equals(senderId)
                                && !received) {
                            if (AppSettings.isNotifyEnabled()) {
                                showNotification(context, model);
                            }
                        }

                        //更新最近会话列表（最近会话界面）
                        scheduleRecentRefresh();
                    }
                });
    }

    /**
     * True only while ChatActivity's static instance field is set and its chat id equals chatCube;
     * it is read on the serial thread, so it reflects whichever chat is open at that moment.
     */
    private boolean isChatting(String chatCube) {
        return ChatActivity.mInstance != null && ChatActivity.mInstance.getChatId().equals(chatCube);
    }

    /**
     * Debounces refresh events: each call cancels the pending timer and starts a new one 200 ms
     * out, so only the last call in a burst posts. Example: calls at 0, 100 and 150 ms cancel the
     * first two timers and post one event near 350 ms.
     */
    private void scheduleRecentRefresh() {
        if (refreshTimer != null) {
            // Timer.cancel discards the task that has not fired and ends that timer's own thread,
            // since each Timer runs one.
            refreshTimer.cancel();
            refreshTimer = null;
        }

        refreshTimer = new Timer();
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                RxBus.getInstance().post("event_refresh_recent_message", true);
            }
        }, 200);

    }

    ////////////////////////////////创建单聊消息框////////////////////////////////////////////////////
    private void updateSingleRecent(final Context context, final String chatCube, final String senderId,
                                    final String content, final long time, final boolean received, final MessageNotificationViewModel model) {

        //查询数据库是否保存俩有最近会话
        MessageRecentRepository.getInstance().queryByCube(chatCube)
                .flatMap(new Func1<MessageRecentEntity, Observable<MessageRecentEntity>>() {
                    @Override
                    public Observable<MessageRecentEntity> call(MessageRecentEntity recentEntity) {
                        // Existing entry: updated under the same rule as the group path.
                        if (recentEntity != null) {
                            recentEntity.content = content;
                            recentEntity.time = time;
                            recentEntity.senderId = senderId;
                            if (!isChatting(chatCube) && !AppSettings.getUserInfo().cube.equals(senderId)
                                    && !received) {
                                recentEntity.unreadCount += 1;
                            }

                            return Observable.just(recentEntity);
                        } else {
                            // chatCube here is the other party's cube, chosen in notifyMessage, so
                            // a new entry shows that user's face and name.
                            return UserRepository.getInstance().queryByUserCube(chatCube)
                                    .flatMap(new Func1<UserEntity, Observable<MessageRecentEntity>>() {

                                        @Override
                                        public Observable<MessageRecentEntity> call(UserEntity userEntity) {
                                            if (userEntity == null) {
                                                return Observable.empty();
                                            }

                                            // Unlike the group and conference paths, a new
                                            // single-chat entry also stays at 0 unread when the
                                            // current user sent the message; for example a first
                                            // message sent to a new contact creates an entry with
                                            // 0 unread.
                                            int unreadCount = (!isChatting(chatCube)
                                                    && !senderId.equals(AppSettings.getUserInfo().cube)) ? 1 : 0;
                                            MessageRecentEntity newRecentEntity = buildRecentEntity(userEntity.face, userEntity.name,
                                                    content, userEntity.cube,
                                                    MessageRecentType.SingleMessage.getType(), senderId, time, unreadCount);
                                            return Observable.just(newRecentEntity);
                                        }
                                    });
                        }
                    }
                })
                .doOnNext(new Action1<MessageRecentEntity>() {
                    @Override
                    public void call(MessageRecentEntity recentEntity) {
                        if (recentEntity != null) {
                            MessageRecentRepository.getInstance().add(recentEntity);
                        }
                    }
                })
                .toBlocking().subscribe(new BaseSubscriber<MessageRecentEntity>() {
                    @Override
                    protected void _onError(String message) {
                        Logger.error("处理单聊消息失败");
                    }

                    @Override
                    protected void _onNext(MessageRecentEntity recentEntity) {
                        onRecentSaved(recentEntity);
                    }

                    protected void onRecentSaved(MessageRecentEntity recentEntity) {
                        if (!isChatting(chatCube) && !AppSettings.getUserInfo().cube.equals(senderId)
                                && !received) {
                            if (AppSettings.isNotifyEnabled()) {
                                showNotification(context, model);
                            }
                        }

                        //发送刷新最近会话的消息
                        scheduleRecentRefresh();
                    }
                });
    }


    /**
     * Fills a new recent entry from the given values; new entries are never pinned. Returns null,
     * after logging, if construction or an assignment throws, which is why the save steps check
     * for null.
     */
    public MessageRecentEntity buildRecentEntity(String icon, String title, String content, String cube,
                                                 String type, String senderId, long time, int unreadCount) {
        MessageRecentEntity entity = null;
        try {
            entity = new MessageRecentEntity();
            entity.icon = icon;
            entity.title = title;
            entity.content = content;
            entity.time = time;
            entity.type = type;
            entity.cube = cube;
            entity.senderId = senderId;
            entity.isTop = false;
            entity.unreadCount = unreadCount;
        } catch (Exception e) {
            Logger.error("构建MessageRecentEntity出错");
            e.printStackTrace();
            entity = null;
        }

        return entity;
    }

    public MessageNotificationViewModel buildNotification(MessageEntity messageEntity) {
        String tickerText = "";
        MessageNotificationViewModel model = null;
        try {
            model = new MessageNotificationViewModel();
            if (messageEntity.isGroupMessage() && !messageEntity.getGroupId().startsWith("c")) {
                model.setChatId(messageEntity.getGroupId());
                model.setChatType(ChatType.GROUP_CHAT.type);
                // In the group branch a null sender display name leaves the content as the digest
                // alone; otherwise it is the name, a full-width colon, then the digest.
                model.setContent((messageEntity.getSender().getDisplayName() == null ? "" : messageEntity.getSender().getDisplayName() + "：") + replaceMentions(getMessageDigest(messageEntity)));
                model.setTitle(messageEntity.getGroup().getDisplayName());
                // The ticker falls back to the bare digest when the sender or its display name is
                // missing.
                if (messageEntity.getSender() == null || messageEntity.getSender().getDisplayName() == null) {
                    tickerText = replaceMentions(getMessageDigest(messageEntity));
                } else {
                    tickerText = messageEntity.getSender().getDisplayName() + "：" + replaceMentions(getMessageDigest(messageEntity));
                }

                model.setTicker(tickerText);
            } else if (messageEntity.isGroupMessage() && messageEntity.getGroupId().startsWith("c")) {
                model.setChatId(messageEntity.getGroupId());
                model.setChatType(ChatType.CONFERENCE.type);
                model.setContent(messageEntity.getSender().getDisplayName() + "：" + replaceMentions(getMessageDigest(messageEntity)));
                model.setTitle(messageEntity.getGroup().getDisplayName());
                if (messageEntity.getSender() == null || messageEntity.getSender().getDisplayName() == null) {
                    tickerText = replaceMentions(getMessageDigest(messageEntity));
                } else {
                    tickerText = messageEntity.getSender().getDisplayName() + "：" + replaceMentions(getMessageDigest(messageEntity));
                }

                model.setTicker(tickerText);
            } else {
                // The chat id is the other party: the receiver's cube id for a message the current
                // user sent, otherwise the sender's; the title is the sender's display name in
                // both cases.
                String senderId = messageEntity.getSender().getCubeId();
                String receriverId = messageEntity.getSender().getCubeId().equals(AppSettings.getUserInfo().cube) ?
                        messageEntity.getReceiver().getCubeId() : senderId;

                model.setChatId(receriverId);
                model.setChatType(ChatType.SINGLE_CHAT.type);
                model.setContent(replaceMentions(getMessageDigest(messageEntity)));
                model.setTitle(messageEntity.getSender().getDisplayName());
                if (messageEntity.getSender() == null || messageEntity.getSender().getDisplayName() == null) {
                    tickerText = replaceMentions(getMessageDigest(messageEntity));
                } else {
                    tickerText = messageEntity.getSender().getDisplayName() + "：" + replaceMentions(getMessageDigest(messageEntity));
                }

                model.setTicker(tickerText);
            }

            // With the show-detail setting off (it defaults to on), title, ticker and content are
            // replaced by fixed generic text so no sender or message text appears; chat id and
            // type are kept, so the notification's intent still targets the chat.
            boolean showDetailNotify = AppSettings.getBoolean("message_notify_show_detail", true);
            if (!showDetailNotify) {
                model.setTitle("畅聊");
                model.setTicker("您有一条新的畅聊消息");
                model.setContent("您有一条新的畅聊消息");
            }
        } catch (Exception e) {
            model = null;
        }

        return model;
    }

    /**
     * Copies the stored entry's display fields and attaches the sender as given, whose name may
     * already hold a group alias. A null entry yields null.
     */
    public MessageRecentViewModel toRecentViewModel(MessageRecentEntity entity, UserEntity sender) {
        MessageRecentViewModel recentViewModel = null;

        try {
            recentViewModel = new MessageRecentViewModel();
            recentViewModel.icon = entity.icon;
            recentViewModel.title = entity.title;
            recentViewModel.content = entity.content;
            recentViewModel.time = entity.time;
            recentViewModel.type = entity.type;
            recentViewModel.cube = entity.cube;
            recentViewModel.sender = sender;
            recentViewModel.isTop = entity.isTop;
            recentViewModel.unreadCount = entity.unreadCount;
        } catch (Exception e) {
            e.printStackTrace();
            recentViewModel = null;
        }

        return recentViewModel;
    }

    /**
     * Does nothing for a null model. Otherwise the id comes from NotificationHelper for this chat
     * id, and the intent to ChatActivity carries a bundle under chat_data holding chat_id and
     * chat_type.
     */
    public void showNotification(Context context, MessageNotificationViewModel model) {
        if (model != null) {
            int notificationId = NotificationHelper.getInstance().getNotificationId(model.getChatId());
            Intent intent = new Intent(context, ChatActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("chat_id", model.getChatId());
            bundle.putInt("chat_type", model.getChatType());
            intent.putExtra("chat_data", bundle);
            NotificationHelper.getInstance().notify(notificationId, model.getContent(),
                    model.getTitle(), model.getTicker(), intent);
        }
    }

    /**
     * Only a null message is rejected up front. Sender id, digest, time, received flag and the
     * notification model are computed on the calling thread; the queued task then runs the
     * matching update path on serial, whose single thread runs tasks in the order they were
     * queued.
     */
    public void notifyMessage(final Context context, final MessageEntity messageEntity) {
        if (messageEntity == null) {
            throw new IllegalArgumentException("MessageEntity can't be null!");
        }

        String senderId = messageEntity.getSender().getCubeId();
        String content = getMessageDigest(messageEntity);
        long time = messageEntity.getSendTimestamp();
        boolean received = messageEntity.isReceived();

        //创建消息通知
        final MessageNotificationViewModel model = buildNotification(messageEntity);

        serial.execute(new Runnable() {
            @Override
            public void run() {
                if (messageEntity.isGroupMessage() && !messageEntity.getGroupId().startsWith("c")) {
                    updateGroupRecent(context, messageEntity.getGroupId(), senderId, content, time, received, model);
                } else if (messageEntity.isGroupMessage() && messageEntity.getGroupId().startsWith("c")) {
                    updateConferenceRecent(context, messageEntity.getGroupId(), senderId, content, time,received,  model);
                } else {
                    // For single chats the conversation is keyed by the other party: the receiver
                    // when the current user sent the message, otherwise the sender.
                    String chatCube = senderId.equals(AppSettings.getUserInfo().cube) ? messageEntity.getReceiver().getCubeId() : senderId;
                    updateSingleRecent(context, chatCube, senderId, content, time, received, model);
                }
            }
        });
    }

    /**
     * Custom messages are summarised by their operate header: new conference and conference
     * feedback get fixed text, cancel and close wrap the body as the subject, and any other
     * operation returns the body as is. Text messages return their content; other known types map
     * to a fixed bracketed label, whiteboard and whiteboard clip sharing one, and any remaining
     * type gets a generic label.
     */
    public String getMessageDigest(MessageEntity entity) {
        String digest = "";
        if (entity.getType() == MessageType.Custom) {
            CustomMessage msg = (CustomMessage) entity;
            String operate = msg.getHeader("operate");
            if (CustomMessageType.NewConference.getType().equals(operate)) {
                digest = "您有一个会议";
            } else if (CustomMessageType.ConferenceFeedBack.getType().equals(operate)) {
                digest = "您有一个会议反馈信息";
            } else if (CustomMessageType.ConferenceCancel.getType().equals(operate)) {
                digest = "主题为“" + msg.getBody() + "”的会议已取消";
            } else if (CustomMessageType.ConferenceClose.getType().equals(operate)) {
                digest = "主题为“" + msg.getBody() + "”的会议已关闭";
            } else {
                digest = msg.getBody();
            }
        } else {
            if (entity.getType() == MessageType.Text) {
                digest = ((TextMessage) entity).getContent();
            } else if (entity.getType() == MessageType.Image) {
                digest = "[图片消息]";
            } else if (entity.getType() == MessageType.File) {
                digest = "[文件消息]";
            } else if (entity.getType() == MessageType.VoiceClip) {
                digest = "[语音消息]";
            } else if (entity.getType() == MessageType.VideoClip) {
                digest = "[视频消息]";
            } else if (entity.getType() == MessageType.Whiteboard || entity.getType() == MessageType.WhiteboardClip) {
                digest = "[白板消息]";
            } else {
                digest = "[其它消息]";
            }
        }

        return digest;
    }

    /**
     * Emits one list per emission of queryAll. Each stored entry is zipped with its sender looked
     * up by senderId; zip emits only when both sides emit, so an entry whose sender or group
     * lookup emits nothing is left out of the list.
     */
    public Observable<List<MessageRecentViewModel>> loadRecentList() {
        Observable<List<MessageRecentEntity>> recentListObs = MessageRecentRepository.getInstance().queryAll();
        return recentListObs
                .flatMap(new Func1<List<MessageRecentEntity>, Observable<List<MessageRecentViewModel>>>() {
                    @Override
                    public Observable<List<MessageRecentViewModel>> call(List<MessageRecentEntity> recentEntities) {
                        if (recentEntities != null && !recentEntities.isEmpty()) {
                            return Observable.from(recentEntities)
                                    .flatMap(new Func1<MessageRecentEntity, Observable<MessageRecentViewModel>>() {
                                        @Override
                                        public Observable<MessageRecentViewModel> call(MessageRecentEntity recentEntity) {
                                            Observable<MessageRecentEntity> recentEntityObs = Observable.just(recentEntity);
                                            Observable<UserEntity> sender = UserRepository.getInstance().queryByUserCube(recentEntity.senderId);

                                            // In group and conference chats, show the sender's group alias when set
                                            Observable<UserEntity> senderObs = recentEntity.isGroupMessageType() || recentEntity.isConferenceMessageType()
                                                    ? Observable.zip(sender, GroupRepository.getInstance().queryGroupByGroupCube(recentEntity.cube),
                                                    new Func2<UserEntity, GroupEntity, UserEntity>() {
                                                        @Override
                                                        public UserEntity call(UserEntity user, GroupEntity groupEntity) {
                                                            // Conference entries also look the group up by their
                                                            // cube. A null group or empty member list leaves the
                                                            // sender unchanged; otherwise the first member with
                                                            // the sender's id and a non-empty alias supplies the
                                                            // name.
                                                            List<GroupMemberEntity> members = groupEntity != null ? groupEntity.members : null;
                                                            if (members != null && !members.isEmpty()) {
                                                                for (GroupMemberEntity member : members) {
                                                                    if (user.id == member.id && !TextUtils.isEmpty(member.alias)) {
                                                                        // The alias replaces name on the emitted user object
                                                                        // itself; no copy is made in this method.
                                                                        user.name = member.alias;
                                                                        break;
                                                                    }
                                                                }
                                                            }

                                                            return user;
                                                        }
                                                    })
                                                    : sender;
                                            return Observable.zip(recentEntityObs, senderObs, new Func2<MessageRecentEntity, UserEntity, MessageRecentViewModel>() {
                                                @Override
                                                public MessageRecentViewModel call(MessageRecentEntity entity, UserEntity userEntity) {
                                                    return toRecentViewModel(entity, userEntity);
                                                }
                                            });
                                        }
                                    })
                                    .toList();

                        } else {
                            // A null or empty stored list still emits one empty list, so
                            // subscribers always receive a list.
                            return Observable.from(new ArrayList<MessageRecentViewModel>())
                                    .toList();
                        }
                    }
                });
    }
}
