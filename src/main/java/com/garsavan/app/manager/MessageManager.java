/*
 * Converts between chat messages from the Cube messaging engine, the rows the app stores for them
 * (TbMessage) and the view models the chat screens draw. Outgoing messages are built or filled in
 * by the build/setup methods, handed to sendMessage, which asks the engine to send them and then
 * calls addMessage to store the row with a Progress or Failed status. Each change to a stored
 * message is followed by an RxBus post of "event_add_or_update_chat_message" carrying only the
 * serial number. The load and search methods read pages of rows from MessageRepository and map
 * every row through toViewModel, so that method decides how each stored type appears.
 */
package com.garsavan.app.manager;

import android.content.Context;
import android.text.TextUtils;

import com.ralverel.tools.util.Logger;
import com.ralverel.tools.util.ToastUtil;
import com.garsavan.app.data.model.ChatType;
import com.garsavan.app.data.model.SXMessageStatus;
import com.garsavan.app.data.model.SXMessageType;
import com.garsavan.app.data.model.databasemodel.TbMessage;
import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.data.model.viewmodel.message.FileMessageViewModel;
import com.garsavan.app.data.model.viewmodel.message.ImageMessageViewModel;
import com.garsavan.app.data.model.viewmodel.message.MeHelperMessageViewModel;
import com.garsavan.app.data.model.viewmodel.message.MessageViewModel;
import com.garsavan.app.data.model.viewmodel.message.TextMessageViewModel;
import com.garsavan.app.data.model.viewmodel.message.TipsMessageViewModel;
import com.garsavan.app.data.model.viewmodel.message.VideoMessageViewModel;
import com.garsavan.app.data.model.viewmodel.message.VoiceMessageViewModel;
import com.garsavan.app.data.model.viewmodel.message.WhiteboardMessageViewModel;
import com.garsavan.app.data.repository.MessageRecentRepository;
import com.garsavan.app.data.repository.MessageRepository;
import com.garsavan.app.data.repository.UserRepository;
import com.garsavan.app.event.RxBus;
import com.garsavan.app.event.RxSchedulers;
import com.garsavan.app.session.AppInfoUtils;
import com.garsavan.app.session.AppSettings;
import com.garsavan.app.session.ImageUtils;

import cube.service.CubeEngine;
import cube.service.message.FileMessage;
import cube.service.message.ImageMessage;
import cube.service.message.MessageEntity;
import cube.service.message.TextMessage;
import cube.service.message.VideoClipMessage;
import cube.service.message.VoiceClipMessage;
import cube.service.message.WhiteboardFrameMessage;

import java.io.File;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Stateless helper reached through getInstance(); the methods keep no fields of their own and work
 * only through the repositories, the engine and RxBus singletons.
 */
public class MessageManager {

    /**
     * volatile so that a thread passing the unsynchronized null check sees a fully built instance,
     * which double-checked locking needs.
     */
    private static volatile MessageManager instance = null;

    public static MessageManager getInstance() {
        if (instance == null) {
            // Only the first callers that race past the outer check get here; the inner check
            // stops a second thread inside the lock from replacing an instance already made.
            synchronized (MessageManager.class) {
                if (instance == null) {
                    instance = new MessageManager();
                }
            }
        }

        return instance;
    }

    /**
     * Picks a view model class by comparing the stored type string against each SXMessageType,
     * copies the fields that type uses, and then sets the fields every message shares.
     */
    public MessageViewModel toViewModel(TbMessage tbMessage) {
        if (tbMessage == null) {
            throw new IllegalArgumentException("TbMessage can't be null");
        }

        // Stays null if the stored type matches none of the branches below.
        MessageViewModel messageViewModel = null;
        if (tbMessage.getMessageType().equals(SXMessageType.Text.getType())) {
            messageViewModel = new TextMessageViewModel(tbMessage.getContent());

        } else if (tbMessage.getMessageType().equals(SXMessageType.File.getType())) {
            FileMessageViewModel fileMessageViewModel = new FileMessageViewModel();
            // An empty or null path gives a null File rather than a File for "", so views can test
            // for a local copy by checking null; the same rule is used for every file and
            // thumbnail path below.
            fileMessageViewModel.setFile(!TextUtils.isEmpty(tbMessage.getFilePath()) ? new File(tbMessage.getFilePath()) : null);
            fileMessageViewModel.setFileName(tbMessage.getFileName());
            fileMessageViewModel.setProcessedSize(tbMessage.getProcessedSize());
            fileMessageViewModel.setFileSize(tbMessage.getFileSize());
            fileMessageViewModel.setLastModified(tbMessage.getLastModified());
            fileMessageViewModel.setFileUrl(tbMessage.getFileUrl());
            messageViewModel = fileMessageViewModel;

        } else if (tbMessage.getMessageType().equals(SXMessageType.Image.getType())) {
            // Images carry the common file fields plus a thumbnail and pixel size.
            ImageMessageViewModel imageMessageViewModel = new ImageMessageViewModel();
            imageMessageViewModel.setFile(TextUtils.isEmpty(tbMessage.getFilePath()) ? null : new File(tbMessage.getFilePath()));
            imageMessageViewModel.setFileName(tbMessage.getFileName());
            imageMessageViewModel.setProcessedSize(tbMessage.getProcessedSize());
            imageMessageViewModel.setFileSize(tbMessage.getFileSize());
            imageMessageViewModel.setLastModified(tbMessage.getLastModified());
            imageMessageViewModel.setFileUrl(tbMessage.getFileUrl());
            imageMessageViewModel.setThumbFile(!TextUtils.isEmpty(tbMessage.getThumbPath()) ? new File(tbMessage.getThumbPath()) : null);
            imageMessageViewModel.setThumbUrl(tbMessage.getThumbUrl());
            imageMessageViewModel.setWidth(tbMessage.getImgWidth());
            imageMessageViewModel.setHeight(tbMessage.getImgHeight());
            messageViewModel = imageMessageViewModel;

        } else if (tbMessage.getMessageType().equals(SXMessageType.Voice.getType())) {
            // Voice adds only a duration to the common file fields.
            VoiceMessageViewModel voiceMessageViewModel = new VoiceMessageViewModel();
            voiceMessageViewModel.setFile(!TextUtils.isEmpty(tbMessage.getFilePath()) ? new File(tbMessage.getFilePath()) : null);
            voiceMessageViewModel.setFileName(tbMessage.getFileName());
            voiceMessageViewModel.setProcessedSize(tbMessage.getProcessedSize());
            voiceMessageViewModel.setFileSize(tbMessage.getFileSize());
            voiceMessageViewModel.setLastModified(tbMessage.getLastModified());
            voiceMessageViewModel.setFileUrl(tbMessage.getFileUrl());
            voiceMessageViewModel.setDuration(tbMessage.getDuration());
            messageViewModel = voiceMessageViewModel;

        } else if (tbMessage.getMessageType().equals(SXMessageType.Video.getType())) {
            // Video combines the image fields (thumbnail, width, height) with the voice duration.
            VideoMessageViewModel videoMessageViewModel = new VideoMessageViewModel();
            videoMessageViewModel.setFile(TextUtils.isEmpty(tbMessage.getFilePath()) ? null : new File(tbMessage.getFilePath()));
            videoMessageViewModel.setFileName(tbMessage.getFileName());
            videoMessageViewModel.setProcessedSize(tbMessage.getProcessedSize());
            videoMessageViewModel.setFileSize(tbMessage.getFileSize());
            videoMessageViewModel.setLastModified(tbMessage.getLastModified());
            videoMessageViewModel.setFileUrl(tbMessage.getFileUrl());
            videoMessageViewModel.setThumbFile(!TextUtils.isEmpty(tbMessage.getThumbPath()) ? new File(tbMessage.getThumbPath()) : null);
            videoMessageViewModel.setThumbUrl(tbMessage.getThumbUrl());
            videoMessageViewModel.setWidth(tbMessage.getImgWidth());
            videoMessageViewModel.setHeight(tbMessage.getImgHeight());
            videoMessageViewModel.setDuration(tbMessage.getDuration());
            messageViewModel = videoMessageViewModel;

        } else if (tbMessage.getMessageType().equals(SXMessageType.Whiteboard.getType())) {
            // Whiteboard frames get a thumbnail but no width, height or duration.
            WhiteboardMessageViewModel whiteboardMessageViewModel = new WhiteboardMessageViewModel();
            whiteboardMessageViewModel.setFile(TextUtils.isEmpty(tbMessage.getFilePath()) ? null : new File(tbMessage.getFilePath()));
            whiteboardMessageViewModel.setFileName(tbMessage.getFileName());
            whiteboardMessageViewModel.setProcessedSize(tbMessage.getProcessedSize());
            whiteboardMessageViewModel.setFileSize(tbMessage.getFileSize());
            whiteboardMessageViewModel.setLastModified(tbMessage.getLastModified());
            whiteboardMessageViewModel.setFileUrl(tbMessage.getFileUrl());
            whiteboardMessageViewModel.setThumbFile(!TextUtils.isEmpty(tbMessage.getThumbPath()) ? new File(tbMessage.getThumbPath()) : null);
            whiteboardMessageViewModel.setThumbUrl(tbMessage.getThumbUrl());
            messageViewModel = whiteboardMessageViewModel;

        } else if (tbMessage.getMessageType().equals(SXMessageType.CustomGreetings.getType())) {
            // Greetings, friend refusal and the conference create, feedback, cancel and close
            // types all become MeHelperMessageViewModel; they differ only in the type passed in.
            messageViewModel = new MeHelperMessageViewModel(SXMessageType.CustomGreetings, tbMessage.getContent());

        } else if (tbMessage.getMessageType().equals(SXMessageType.CustomRefuseFriend.getType())) {
            messageViewModel = new MeHelperMessageViewModel(SXMessageType.CustomRefuseFriend, tbMessage.getContent());

        } else if (tbMessage.getMessageType().equals(SXMessageType.CustomCreateConference.getType())) {
            messageViewModel = new MeHelperMessageViewModel(SXMessageType.CustomCreateConference, tbMessage.getContent());

        } else if (tbMessage.getMessageType().equals(SXMessageType.CustomConferenceFeedBack.getType())) {
            messageViewModel = new MeHelperMessageViewModel(SXMessageType.CustomConferenceFeedBack, tbMessage.getContent());

        } else if (tbMessage.getMessageType().equals(SXMessageType.CustomConferenceCancel.getType())) {
            messageViewModel = new MeHelperMessageViewModel(SXMessageType.CustomConferenceCancel, tbMessage.getContent());

        } else if (tbMessage.getMessageType().equals(SXMessageType.CustomConferenceClose.getType())) {
            messageViewModel = new MeHelperMessageViewModel(SXMessageType.CustomConferenceClose, tbMessage.getContent());

        } else if (tbMessage.getMessageType().equals(SXMessageType.CustomAgreeFriend.getType())) {
            // Friend agreement, group creation and recall notices become TipsMessageViewModel
            // instead.
            messageViewModel = new TipsMessageViewModel(SXMessageType.CustomAgreeFriend, tbMessage.getContent());

        } else if (tbMessage.getMessageType().equals(SXMessageType.CustomCreateGroup.getType())) {
            messageViewModel = new TipsMessageViewModel(SXMessageType.CustomCreateGroup, tbMessage.getContent());
        } else if (tbMessage.getMessageType().equals(SXMessageType.CustomRecalled.getType())) {
            // Recalled messages reach this branch after recallMessage has rewritten the row's
            // content and type.
            messageViewModel = new TipsMessageViewModel(SXMessageType.CustomRecalled, tbMessage.getContent());
        }

        // For a type none of the branches matched, this assert fails when assertions are on;
        // otherwise the next call throws NullPointerException.
        assert messageViewModel != null;
        messageViewModel.setSerialNumber(tbMessage.getSerialNumber());
        // The stored status is kept as a raw value and converted back to the enum here.
        messageViewModel.setStatus(SXMessageStatus.parse(tbMessage.getMessageStatus()));
        messageViewModel.setSenderCube(tbMessage.getSender());
        messageViewModel.setReceiverCube(tbMessage.getReceiver());
        // The group name column feeds the group cube field, so group chats keep their group id in
        // the view model.
        messageViewModel.setGroupCube(tbMessage.getGroupName());
        messageViewModel.setSendTimestamp(tbMessage.getSendTime());
        messageViewModel.setReceiveTimestamp(tbMessage.getReceiveTime());
        messageViewModel.setTimestamp(tbMessage.getTimestamp());

        return messageViewModel;
    }

    //构建图片消息
    public ImageMessage buildImageMessage(Context context, ChatType chatType, String sender, String receiver,
                                          String imagePath, boolean isOrigin) {
        // Stays null on any failure, and the null result is what sendMessage's null check later
        // turns into a "send failed" toast.
        ImageMessage message = null;
        try {
            String compressPath = imagePath;
            // GIFs and images the user chose to send at original size skip compression and are
            // sent from their own path.
            if (!ImageUtils.isGif(imagePath) && !isOrigin) {
                // The substring keeps the leading slash: "/sdcard/DCIM/a.jpg" gives "/a.jpg",
                // which is appended directly to the storage directory; a path with no "/" makes
                // lastIndexOf return -1 and substring throw, landing in the catch below.
                String fileName = imagePath.substring(imagePath.lastIndexOf("/"));
                compressPath = AppInfoUtils.getStoragePath("ralverel/.thumb", context) + fileName;
                // The path actually written by the compressor replaces the planned one, so the
                // message is built from whatever file compressImage reports.
                compressPath = ImageUtils.compressImage(context, imagePath, compressPath, 1920, 100);
            }

            File file = new File(compressPath);
            message = new ImageMessage(file);
            message.setSender(sender);
            message.setReceiver(receiver);
            // Width and height are read from the file chosen above, so a compressed image reports
            // the compressed size.
            message.computeWidthHeight();
            // In group and conference chats the receiver string is the group id, so it is also set
            // as the group id; one-to-one chats leave it unset.
            if (chatType == ChatType.GROUP_CHAT || chatType == ChatType.CONFERENCE) {
                message.setGroupId(receiver);
            }
        } catch (Exception e) {
            // Any exception from compression, file access or message creation is logged and
            // swallowed, leaving the caller to handle a null result.
            Logger.log("构建图片消息出错");
            e.printStackTrace();
            message = null;
        }

        return message;
    }

    /**
     * Unlike buildImageMessage, no checks are made here; the context parameter is not used.
     */
    public TextMessage buildTextMessage(Context context, ChatType chatType, String sender, String receiver,
                                        String content) {
        TextMessage message = new TextMessage(content);
        message.setSender(sender);
        message.setReceiver(receiver);
        if (chatType == ChatType.GROUP_CHAT || chatType == ChatType.CONFERENCE) {
            message.setGroupId(receiver);
        }
        return message;
    }

    /**
     * Fills in an engine-created video clip in place and returns the same object, computing its
     * dimensions from the clip file.
     */
    public VideoClipMessage setupVideoClipMessage(Context context, ChatType chatType, String sender, String receiver,
                                                  VideoClipMessage clipMessage) {
        clipMessage.setSender(sender);
        clipMessage.setReceiver(receiver);
        clipMessage.computeWidthHeight();

        if (chatType == ChatType.GROUP_CHAT || chatType == ChatType.CONFERENCE) {
            clipMessage.setGroupId(receiver);
        }

        return clipMessage;
    }

    /**
     * Same as setupVideoClipMessage but without a size computation, since voice clips have no
     * dimensions.
     */
    public VoiceClipMessage setupVoiceClipMessage(Context context, ChatType chatType, String sender, String receiver,
                                                  VoiceClipMessage clipMessage) {
        clipMessage.setSender(sender);
        clipMessage.setReceiver(receiver);
        if (chatType == ChatType.GROUP_CHAT || chatType == ChatType.CONFERENCE) {
            clipMessage.setGroupId(receiver);
        }
        return clipMessage;
    }

    /**
     * Addresses an existing whiteboard frame in place; like the other setup methods, the group id
     * is set only for group and conference chats.
     */
    public WhiteboardFrameMessage setupWhiteboardFrameMessage(Context context, ChatType chatType, String sender, String receiver,
                                                              WhiteboardFrameMessage whiteboardFrameMessage) {
        whiteboardFrameMessage.setSender(sender);
        whiteboardFrameMessage.setReceiver(receiver);

        if (chatType == ChatType.GROUP_CHAT || chatType == ChatType.CONFERENCE) {
            whiteboardFrameMessage.setGroupId(receiver);
        }

        return whiteboardFrameMessage;
    }

    /**
     * 检查是群消息还是个人消息，并获取聊天对象的cube
     */
    public String getChatId(MessageEntity entity) {
        // For a one-to-one message the chat partner is whichever side is not the logged-in user:
        // with current user "A", a message B→A gives "B" and A→B also gives "B".
        String chatId;
        // Group messages are keyed by group id regardless of sender, so every member's messages
        // fall in one conversation.
        if (entity.isGroupMessage()) {
            chatId = entity.getGroupId();
        } else {
            String sender = entity.getSender().getCubeId();
            String receiver = entity.getReceiver().getCubeId();
            //如果自己是接收者，则只取发送者
            if (!sender.equals(AppSettings.getUserInfo().cube)) {
                chatId = sender;
            } else {
                chatId = receiver;
            }
        }
        return chatId;
    }

    /**
     * 分页加载图片消息
     */
    public Observable<List<MessageViewModel>> loadImageMessages(String cubeId, int pageIndex) {
        // A page with no rows completes without emitting, so subscribers get onCompleted but no
        // onNext.
        return MessageRepository.getInstance().queryImageMessageList(cubeId, pageIndex).flatMap(
                new Func1<List<TbMessage>, Observable<List<MessageViewModel>>>() {
                    @Override
                    public Observable<List<MessageViewModel>> call(List<TbMessage> list) {
                        if (list == null || list.isEmpty()) {
                            return Observable.empty();
                        }

                        // Each row is converted separately and collected back into one list,
                        // keeping the repository's order.
                        return Observable.from(list).map(new Func1<TbMessage, MessageViewModel>() {
                            @Override
                            public MessageViewModel call(TbMessage tbMessage) {
                                return MessageManager.this.toViewModel(tbMessage);
                            }
                        }).toList();
                    }
                }
        );
    }

    /**
     * 分页加载消息
     *
     * @param startTime 开始时间
     * @param endTime   结束时间
     */
    public Observable<List<MessageViewModel>> loadMessages(String cubeId, int pageIndex, long startTime, long endTime) {
        // Unlike loadImageMessages, an empty or missing page here emits a single null list, so
        // subscribers must handle a null onNext.
        return MessageRepository.getInstance().queryMessageList(cubeId, pageIndex, startTime, endTime).flatMap(
                new Func1<List<TbMessage>, Observable<List<MessageViewModel>>>() {
                    @Override
                    public Observable<List<MessageViewModel>> call(List<TbMessage> list) {
                        if (list == null || list.isEmpty()) {
                            return Observable.just(null);
                        }

                        return Observable.from(list).map(new Func1<TbMessage, MessageViewModel>() {
                            @Override
                            public MessageViewModel call(TbMessage tbMessage) {
                                return MessageManager.this.toViewModel(tbMessage);
                            }
                        }).toList();
                    }
                }
        );
    }

    /**
     * Searches one conversation's stored messages for the word; an empty result emits null, as in
     * loadMessages.
     */
    public Observable<List<MessageViewModel>> searchMessages(String cubeId, int pageIndex, String word) {
        return MessageRepository.getInstance().searchMessageList(cubeId, pageIndex, word).flatMap(
                new Func1<List<TbMessage>, Observable<List<MessageViewModel>>>() {
                    @Override
                    public Observable<List<MessageViewModel>> call(List<TbMessage> list) {
                        if (list == null || list.isEmpty()) {
                            return Observable.just(null);
                        }

                        return Observable.from(list).map(new Func1<TbMessage, MessageViewModel>() {
                            @Override
                            public MessageViewModel call(TbMessage tbMessage) {
                                return MessageManager.this.toViewModel(tbMessage);
                            }
                        }).toList();
                    }
                }
        );
    }

    /**
     * An empty page completes with no emission, like loadImageMessages.
     */
    public Observable<List<MessageViewModel>> loadMessagesByType(String cubeId, String messageType, int pageIndex) {
        return MessageRepository.getInstance().queryMessageListByType(cubeId, messageType, pageIndex).flatMap(
                new Func1<List<TbMessage>, Observable<List<MessageViewModel>>>() {
                    @Override
                    public Observable<List<MessageViewModel>> call(List<TbMessage> list) {
                        if (list == null || list.isEmpty()) {
                            return Observable.empty();
                        }

                        return Observable.from(list).map(new Func1<TbMessage, MessageViewModel>() {
                            @Override
                            public MessageViewModel call(TbMessage tbMessage) {
                                return MessageManager.this.toViewModel(tbMessage);
                            }
                        }).toList();
                    }
                }
        );
    }

    //重发消息
    public void resendMessage(long serialNumber) {
        // Only a refused resend changes the stored status; an accepted one leaves the row as it
        // was.
        if (!CubeEngine.getInstance().getMessageService().reSendMessage(serialNumber)) {
            getInstance().updateMessageStatus(serialNumber, SXMessageStatus.Failed);
        }
    }

    //更新消息状态
    public void updateMessageStatus(long serialNumber, SXMessageStatus status) {
        // The enum is stored as its raw status value, which toViewModel turns back with
        // SXMessageStatus.parse.
        MessageRepository.getInstance().updateStatus(serialNumber, status.getStatus());
        //通知消息状态更新
        com.garsavan.app.event.RxBus.getInstance().post("event_add_or_update_chat_message", serialNumber);
    }

    //发送消息
    public void sendMessage(Context context, MessageEntity entity) {
        // A null entity, such as a failed buildImageMessage, is reported to the user and nothing
        // is stored.
        if (entity == null) {
            ToastUtil.showToast(context, "发送失败");
            return;
        }

        //发送消息
        if (CubeEngine.getInstance().getMessageService().sendMessage(entity)) {
            //发送成功
            getInstance().addMessage(context, entity, SXMessageStatus.Progress);
        } else {
            //发送失败情况
            getInstance().addMessage(context, entity, SXMessageStatus.Failed);
        }
    }

    /**
     * 添加消息记录
     */
    public void addMessage(Context context, MessageEntity entity, SXMessageStatus status) {
        // Unlike sendMessage, a null entity here is a programming error and throws.
        if (entity == null) {
            throw new IllegalArgumentException("MessageEntity can't be null!");
        }

        // The row is written before the event is posted, because the event carries only the serial
        // number and listeners must be able to find the stored row, for example with
        // loadMessageBySn.
        MessageRepository.getInstance().add(entity, status);
        //通知消息列表发生更新
        RxBus.getInstance().post("event_add_or_update_chat_message", entity.getSerialNumber());

        //更新最近会话列表
        RecentMessageNotifier.getInstance().notifyMessage(context, entity);
    }

    //更新消息
    public void updateMessage(MessageEntity entity, SXMessageStatus status) {
        MessageRepository.getInstance().update(entity, status);
        // Only the chat list event is posted; the recent conversation list is not notified, unlike
        // addMessage.
        RxBus.getInstance().post("event_add_or_update_chat_message", entity.getSerialNumber());
    }

    //构建文件消息
    public FileMessage buildFileMessage(Context context, ChatType chatType, String sender, String receiver,
                                        String filePath) {
        // The File is built directly from the given path; no existence check is made here.
        File file = new File(filePath);
        FileMessage message = new FileMessage(file);
        message.setSender(sender);
        message.setReceiver(receiver);

        if (chatType == ChatType.GROUP_CHAT || chatType == ChatType.CONFERENCE) {
            message.setGroupId(receiver);
        }

        return message;
    }

    /**
     * 通过serialNumber查询数据库，获取MessageViewModel
     */
    public Observable<MessageViewModel> loadMessageBySn(long serialNumber) {
        // A missing row maps to null instead of reaching toViewModel, which would throw on null.
        return MessageRepository.getInstance().queryMessageBySn(serialNumber).map(new Func1<TbMessage, MessageViewModel>() {
            @Override
            public MessageViewModel call(TbMessage tbMessage) {
                return (tbMessage == null) ? null : toViewModel(tbMessage);
            }
        });
    }

    public Observable<List<MessageViewModel>> loadFileMessages(String cubeId, int pageIndex) {
        return MessageRepository.getInstance().queryFileMessageList(cubeId, pageIndex).flatMap(
                new Func1<List<TbMessage>, Observable<List<MessageViewModel>>>() {
                    @Override
                    public Observable<List<MessageViewModel>> call(List<TbMessage> list) {
                        // Only a null result completes empty; an empty list still passes through
                        // and emits an empty list.
                        if (list == null) {
                            return Observable.empty();
                        }

                        return Observable.from(list).map(new Func1<TbMessage, MessageViewModel>() {
                            @Override
                            public MessageViewModel call(TbMessage tbMessage) {
                                return MessageManager.this.toViewModel(tbMessage);
                            }
                        }).toList();
                    }
                }
        );
    }

    /**
     * 将消息改为"(你或发送者) 撤回了一条消息"，chatId为聊天对象Id
     * 并更新列表和最近会话
     */
    public void recallMessage(final Context context, final MessageEntity messageEntity) {
        // Rewrites a recalled message's row into a CustomRecalled notice naming who recalled it,
        // then refreshes both the chat list and the recent conversation entry.
        if (messageEntity == null) {
            throw new IllegalArgumentException("MessageEntity can't be null");
        }

        // Computed first and kept final so the asynchronous callback below updates the same
        // conversation.
        final String chatId = getChatId(messageEntity);
        String senderId = messageEntity.getSender().getCubeId();

        //如果是自己发的
        if (senderId.equals(AppSettings.getUserInfo().cube)) {
            // Own recalls need no lookup, so the row, recent entry and both events are updated at
            // once on the caller's thread.
            String content = "你撤回了一条消息";

            //更新列表和最近会话列表
            MessageRepository.getInstance().updateRecalledMessage(messageEntity, content, SXMessageType.CustomRecalled);
            // The chat list event goes out after the row is rewritten so listeners read the new
            // content.
            RxBus.getInstance().post("event_add_or_update_chat_message", messageEntity.getSerialNumber());
            MessageRecentRepository.getInstance().updateContent(chatId, content);
            // A second event tells the recent conversation list to refresh after its stored
            // content was changed.
            RxBus.getInstance().post("event_refresh_recent_message", messageEntity.getSerialNumber());

        } else {
            // Someone else's recall needs the sender's display name, so the update waits for the
            // user lookup to emit.
            UserRepository.getInstance().queryByUserCube(senderId)
                    .compose(RxSchedulers.<UserEntity>applySchedulers())
                    .subscribe(new Action1<UserEntity>() {
                        @Override
                        public void call(UserEntity entity) {
                            // If the sender is not found, neither the message row nor the recent
                            // entry is changed and no events are posted.
                            if (entity != null) {
                                // The name is wrapped in curly quotes before the fixed Chinese
                                // "recalled a message" text, e.g. name Li gives “Li” 撤回了一条消息.
                                String content = "“" + entity.name + "” 撤回了一条消息";

                                //更新列表和最近会话列表
                                MessageRepository.getInstance().updateRecalledMessage(messageEntity, content, SXMessageType.CustomRecalled);
                                RxBus.getInstance().post("event_add_or_update_chat_message", messageEntity.getSerialNumber());
                                MessageRecentRepository.getInstance().updateContent(chatId, content);
                                RxBus.getInstance().post("event_refresh_recent_message", messageEntity.getSerialNumber());
                            }
                        }
                    });
        }
    }

    /**
     * Returns the repository's observable unchanged, with no conversion to a view model.
     */
    public Observable<MessageEntity> loadMessageEntity(long serialNumber) {
        return MessageRepository.getInstance().queryMessageEntity(serialNumber);
    }
}
