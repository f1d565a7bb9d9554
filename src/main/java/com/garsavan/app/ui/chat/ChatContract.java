/*
 * Declares the three roles of the chat screen's MVP triad in one place. Model exposes Observables
 * for looking up the chat partner and for loading messages. View receives results and UI commands.
 * Presenter lists the actions the screen may trigger, and extends BasePresenter parametrised with
 * this View and Model, which binds the three together. A concrete presenter answers View calls by
 * querying the Model and pushing the results back.
 */
package com.garsavan.app.ui.chat;

import android.content.Context;

import com.garsavan.app.base.BaseModel;
import com.garsavan.app.base.BasePresenter;
import com.garsavan.app.base.BaseView;
import com.garsavan.app.data.model.ChatType;
import com.garsavan.app.data.model.remotemodel.ConferenceEntity;
import com.garsavan.app.data.model.remotemodel.GroupEntity;
import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.data.model.viewmodel.message.MessageViewModel;

import cube.service.message.VideoClipMessage;
import cube.service.message.VoiceClipMessage;

import java.util.List;

import rx.Observable;

/**
 * 聊天
 */

public interface ChatContract {
    interface Model extends BaseModel {

        Observable<UserEntity> queryChatUser(String userCube);

        Observable<GroupEntity> queryChatGroup(String groupCube);

        Observable<ConferenceEntity> queryChatConference(String conferenceId);

        Observable<MessageViewModel> queryMessageBySn(long messageSn);

        /**
         * ChatModel passes chatId, msgCount, lastMsgTime and maxTime unchanged to
         * MessageManager.loadMessages, so their meaning is defined there.
         */
        Observable<List<MessageViewModel>> queryMessageList(String chatId, int msgCount, long lastMsgTime, long maxTime);
    }

    interface View extends BaseView {

        void updateView(List<MessageViewModel> entityList);

        /**
         * Receives one message looked up by its SN; ChatPresenter calls this when an add-or-update
         * chat event arrives.
         */
        void addOrUpdateMessage(MessageViewModel model);

        void saveDraft(String draft);

        void initDraft(String draft);

        /**
         * ChatPresenter calls this with the path chosen through the file-share event, which leaves
         * the View to start the actual send.
         */
        void sendFileMessage(String filePath);

        void clearNotification(String chatId);

        void clearMessageNum(String chatId);

        void clearChatList();

        void setChatUser(UserEntity userEntity);

        void setChatGroup(GroupEntity groupEntity);

        void setChatConference(ConferenceEntity conferenceEntity);

        void showErrorInfo(String info);

        /**
         * Gets a user name, a group name or a conference subject, depending on which query
         * succeeded.
         */
        void updateTitleName(String name);

        void showRefreshProgress();

        /**
         * ChatPresenter calls this when a message list load completes or fails.
         */
        void hideRefreshProgress();
    }

    abstract class Presenter extends BasePresenter<View, Model> {

        public abstract void queryChatUser(String userCube);

        public abstract void queryChatGroup(String groupCube);

        public abstract void queryChatConference(String conferenceId);

        public abstract void queryMessageBySn(long messageSn);

        public abstract void queryMessageList(String chatId, int msgCount, long lastMsgTime, long maxTime);

        public abstract void sendFileMessage(Context context, ChatType chatType, String chatId, String senderCube, String filePath);

        public abstract void sendImageMessage(Context context, ChatType chatType, String chatId, String senderCube, String filePath, boolean original);

        public abstract void sendTextMessage(Context context, ChatType chatType, String chatId, String senderCube, String text);

        public abstract void sendVideoMessage(Context context, ChatType chatType, String chatId, String senderCube, VideoClipMessage videoClipMessage);

        public abstract void sendVoiceMessage(Context context, ChatType chatType, String chatId, String senderCube, VoiceClipMessage voiceClipMessage);

        public abstract void call(Context context, String cube, boolean video);
    }
}
